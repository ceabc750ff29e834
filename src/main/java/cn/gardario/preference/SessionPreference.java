/*
 * Holds the string and integer codes that a voice-driven session passes around: domain and intent
 * names, display types, keys of JSON-style messages, message and stage numbers, and delays in
 * milliseconds. Nearly every member is a compile-time constant. The exceptions are DEFAULT_CITY,
 * SUPPORT_MUTIPLE_SESSION and the non-final fields from VALUE_DOMIAN_CALL to
 * VALUE_DOMIAN_REMINDER, which any code may reassign. init() overwrites the first two from
 * PrivatePreference, so it has to run before they are read if stored values are to win.
 * getProtocalSelect, PROTOCAL_OK and PROTOCAL_CANCEL build small local-domain messages from the
 * same key and value words defined here.
 */
package cn.gardario.preference;

import cn.gardario.common.util.LogUtil;

public class SessionPreference {
    /**
     * Not final: it starts with the literal here and changes only when init() or other code
     * assigns it.
     */
    public static String DEFAULT_CITY = "";  // 默认的城市
    /**
     * Whether support mutiple session
     * Defalt value is "MUTIPLE"
     */
    public static String SUPPORT_MUTIPLE_SESSION = "MUTIPLE";   // 是否支持多会话
    
    /**
     * A single space and a single underscore. As static final Strings with literal values they are
     * compile-time constants, copied into every class that uses them, so changing one needs those
     * classes recompiled too.
     */
    public static final String TAG_LINE_SPLITTER = " ";
    public static final String TAG_VALUE_SPLITTER = "_";
    
    /**
     * Display-type codes, compared by exact text. SHOW_PLACE_SEARCH_LOCATION lacks the SHOW_TYPE_
     * prefix in its name but holds the same kind of uppercase code.
     */
    public static final String SHOW_TYPE_ROUTE = "ROUTE_SHOW";
    public static final String SHOW_TYPE_POSITION = "POSITION_SHOW";
    public static final String SHOW_PLACE_SEARCH_LOCATION = "POI_SHOW";
    public static final String SHOW_TYPE_ONE_NUMBER = "ONE_NUMBER";
    public static final String SHOW_TYPE_SOME_PERSON = "SOME_PERSON";
    public static final String SHOW_TYPE_SOME_NUMBERS = "SOME_NUMBERS";
    public static final String SHOW_TYPE_WEATHER = "WEATHER_SHOW";
    public static final String SHOW_TYPE_LOCATION = "LOCATION_SHOW";
    public static final String SHOW_TYPE_INPUT_CONTACT = "INPUT_CONTACT";
    public static final String SHOW_TYPE_INPUT_APP = "INPUT_APP";
    public static final String SHOW_TYPE_REMINDER_SHOW = "REMINDER_SHOW";
    public static final String SHOW_TYPE_REMINDER_OK = "REMINDER_OK";
    public static final String SHOW_TYPE_REMINDER_CONFIRM = "CONFIRM_REMINDER";
    public static final String SHOW_TYPE_SEARCH_CONTACT_SHOW = "CONTACT_SHOW";
    public static final String SHOW_TYPE_WEB = "WEB_SHOW";
    public static final String SHOW_TYPE_UI_HANDLE_SHOW = "UI_HANDLE_SHOW";
    public static final String SHOW_TYPE_TALK_SHOW = "TALK_SHOW";
    public static final String SHOW_TYPE_MUSIC_SHOW = "MUSIC_SHOW";
    public static final String SHOW_TYPE_WEIBO_OK = "CONFIRM_WEIBO";
    public static final String SHOW_TYPE_SMS_OK = "SMS_OK";
    public static final String SHOW_TYPE_SMS_INPUT_CONTENT = "INPUT_FREETEXT_SMS";
    public static final String SHOW_TYPE_WEIBO_INPUT_CONTENT = "INPUT_FREETEXT_WEIBO";
    public static final String SHOW_TYPE_ERROR_SHOW = "ERROR_SHOW";
    /**
     * These three hold camel-case words rather than uppercase codes, and String.equals is
     * case-sensitive, so "onOK" never matches "ONOK" or "onOk".
     */
    public static final String SHOW_TYPE_ON_SELECT = "onSelected";
    public static final String SHOW_TYPE_ON_OK = "onOK";
    public static final String SHOW_TYPE_ON_ONCANCEL = "onCancel";
    public static final String SHOW_TYPE_MULTIPLE_SHOW = "MULTIPLE_SHOW";
    
    /**
     * TYPE_SMS holds "MESSAGE", not "SMS", so it never equals DOMAIN_SMS. TYPE_REMINDER,
     * TYPE_WEIBO and TYPE_CALL do share their text with DOMAIN_REMINDER, DOMAIN_WEIBO and
     * DOMAIN_CALL.
     */
    public static final String TYPE_TALK = "TALK";
    public static final String TYPE_REMINDER = "REMINDER";
    public static final String TYPE_SMS = "MESSAGE";
    public static final String TYPE_WEIBO = "WEIBO";
    public static final String TYPE_CALL = "CALL";
    public static final String TYPE_WAITING = "WAITING";
    public static final String TYPE_CHECK_CALL = "CHECK_CALL";
    public static final String TYPE_MULTI_NUMBER = "MULTI_NUMBER";
    public static final String TYPE_MULTI_PERSON = "MULTI_PERSON";
    
    /**
     * These fields are not final, so they are not inlined: a reassignment changes what later reads
     * return, unlike the constants elsewhere in this class. Several hold a comma-joined pair. For
     * example, "SMS,SMS_SEND" split on the comma gives "SMS", equal to DOMAIN_SMS, and "SMS_SEND",
     * equal to VALUE_SMS_SEND. VALUE_DOMIAN_CALL is a single word with no comma.
     */
    public static String VALUE_DOMIAN_CALL = "CALL";
    public static String VALUE_DOMIAN_SMS_SEND = "SMS,SMS_SEND";
    public static String VALUE_DOMIAN_SMS_READ = "SMS,SMS_READ";
    /**
     * The second part, CONTACT_SEARCH, is the same text as VALUE_CONTACT_CODE_SEARCH. The next
     * field, VALUE_DOMIAN_CONTACT_SEND, equals both VALUE_CONTACT_CODE_SEND and
     * DOMAIN_CONTACT_SEND.
     */
    public static String VALUE_DOMIAN_CONTACT_SERRCH = "CONTACT,CONTACT_SEARCH";
    
    public static String VALUE_DOMIAN_CONTACT_SEND = "CONTACT_SEND";
    public static String VALUE_DOMIAN_INCITY_SEARCH = "INCITY_SEARCH";

    
    /**
     * Same text as DOMAIN_NEARBY_SEARCH. Likewise VALUE_POSITION, VALUE_ROUTE and
     * VALUE_MAYBE_SEARCH below equal DOMAIN_POSITION, DOMAIN_ROUTE and DOMAIN_MAYBE_SEARCH, so
     * either name matches the same incoming word, but only the DOMAIN_ copies are final.
     */
    public static String VALUE_NEARBY_SEARCH = "NEARBY_SEARCH";

    public static String VALUE_POSITION = "POSITION";
    public static String VALUE_ROUTE = "ROUTE";
    public static String VALUE_MAYBE_SEARCH = "MAYBE_SEARCH";
    
    /**
     * Splitting "APP,APP_LAUNCH" on the comma gives "APP", equal to DOMAIN_APP, and "APP_LAUNCH",
     * equal to VALUE_APP_LAUNCH. The uninstall and download pairs match VALUE_APP_UNINSTALL and
     * VALUE_APP_DOWNLOAD the same way.
     */
    public static String VALUE_DOMIAN_APP_LAUNCH = "APP,APP_LAUNCH";
    public static String VALUE_DOMIAN_APP_UNINSTALL = "APP,APP_UNINSTALL";
    public static String VALUE_DOMIAN_APP_DOWNLOAD = "APP,APP_DOWNLOAD";
    
    /**
     * Single words with no comma, equal to DOMAIN_WEATHER, DOMAIN_STOCK and DOMAIN_REMINDER
     * respectively.
     */
    public static String VALUE_DOMIAN_WEATHER = "WEATHER";
    public static String VALUE_DOMIAN_STOCK = "STOCK";
    public static String VALUE_DOMIAN_REMINDER = "REMINDER";

    /**
     * In the entries down to DOMAIN_KEY the text mostly keeps a SESSION_ or DOMAIN_ prefix, but
     * DOMAIN_UNKNOWN is the bare word "UNKNOWN". DOMAIN_LOCAL's text is the domain written into
     * getProtocalSelect, PROTOCAL_OK and PROTOCAL_CANCEL, though those strings spell it out
     * literally instead of using this constant.
     */
    public static final String DOMAIN_SESSION_BEGIN = "SESSION_BEGIN";
    public static final String DOMAIN_SESSION_END = "SESSION_END";
    public static final String DOMAIN_SESSION_SHOW = "SESSION_SHOW";
    public static final String DOMAIN_ERROR = "DOMAIN_ERROR";
    public static final String DOMAIN_RECOGNIZER = "DOMAIN_RECOGNIZER";
    public static final String DOMAIN_HAND_INPUT_CONTENT = "DOMAIN_HAND_INPUT_CONTENT";
    public static final String DOMAIN_SERVER_ERROR = "DOMAIN_SERVER_ERROR";
    public static final String DOMAIN_UNKNOWN = "UNKNOWN";
    public static final String DOMAIN_LOCAL = "DOMAIN_LOCAL";
    public static final String DOMAIN_KEY = "DOMAIN_KEY";
    /**
     * From here the values are plain words, several shared with other groups. DOMAIN_CONTACT_SEND,
     * DOMAIN_INCITY_SEARCH, DOMAIN_NEARBY_SEARCH and DOMAIN_MAYBE_SEARCH equal VALUE_ fields.
     * DOMAIN_NEWS and DOMAIN_VIDEO equal VALUE_SEARCH_DOMAIN_NEWS and VALUE_SEARCH_DOMAIN_VIDEO. A
     * string alone therefore does not tell which set it came from.
     */
    public static final String DOMAIN_WEATHER = "WEATHER";
    public static final String DOMAIN_APP = "APP";
    public static final String DOMAIN_SEARCH = "SEARCH";
    public static final String DOMAIN_MUSIC = "MUSIC";
    public static final String DOMAIN_POSITION = "POSITION";
    public static final String DOMAIN_ROUTE = "ROUTE";
    public static final String DOMAIN_TRAIN = "TRAIN";
    public static final String DOMAIN_CALENDAR = "CALENDAR";
    public static final String DOMAIN_YELLOWPAGE = "YELLOWPAGE";
    public static final String DOMAIN_NOTE = "NOTE";
    public static final String DOMAIN_CONTACT = "CONTACT";
    public static final String DOMAIN_CALL = "CALL";
    public static final String DOMAIN_REMINDER = "REMINDER";
    public static final String DOMAIN_ALARM = "ALARM";
    public static final String DOMAIN_STOCK = "STOCK";
    public static final String DOMAIN_NEWS = "NEWS";
    public static final String DOMAIN_TV = "TV";
    public static final String DOMAIN_SMS = "SMS";
    public static final String DOMAIN_DIANPING = "DIANPING";
    public static final String DOMAIN_TRANSLATION = "TRANSLATION";
    public static final String DOMAIN_COOKBOOK = "COOKBOOK";
    public static final String DOMAIN_WEIBO = "WEIBO";
    public static final String DOMAIN_CONTACT_SEND = "CONTACT_SEND";
    public static final String DOMAIN_INCITY_SEARCH = "INCITY_SEARCH";
    public static final String DOMAIN_SITEMAP = "SITEMAP";
    public static final String DOMAIN_SETTING = "SETTING";
    public static final String DOMAIN_NOVEL = "NOVEL";
    public static final String DOMAIN_VIDEO = "VIDEO";
    public static final String DOMAIN_MOVIE = "MOVIE";
    public static final String DOMAIN_FLIGHT = "FLIGHT";
    /**
     * These three texts are identical to VALUE_MUSIC_SEARCH_SONG, VALUE_MUSIC_SEARCH_ARTIST and
     * VALUE_MUSIC_SEARCH_RANDOM. Editing one group without the other makes the two sets stop
     * matching each other.
     */
    public static final String DOMAIN_INTENT_MUSIC_SEARCH_SONG = "SEARCH_SONG";
    public static final String DOMAIN_INTENT_MUSIC_SEARCH_ARTIST = "SEARCH_ARTIST";
    public static final String DOMAIN_INTENT_MUSIC_SEARCH_RANDOM = "SEARCH_RANDOM";
    public static final String DOMAIN_NEARBY_SEARCH = "NEARBY_SEARCH";
    public static final String DOMAIN_MAYBE_SEARCH = "MAYBE_SEARCH";
    public static final String DOMAIN_APP_OR_WEBSITE = "APP_OR_WEBSITE";

    
    /**
     * The verify and confirm pairs share the lowercase texts "ok" and "cancel", which are also the
     * confirm values written literally into PROTOCAL_OK and PROTOCAL_CANCEL. Most other values in
     * this class are uppercase, so no case folding should be applied when comparing them.
     */
    public static final String VALUE_VERIFY_OK = "ok";
    public static final String VALUE_VERIFY_CANCEL = "cancel";
    
    public static final String VALUE_CONFIRM_OK = "ok";
    public static final String VALUE_CONFIRM_CANCEL = "cancel";
    public static final String VALUE_CONFIRM_SEND = "send";
    
    /**
     * Equal to the second halves of VALUE_DOMIAN_SMS_READ and VALUE_DOMIAN_SMS_SEND.
     */
    public static final String VALUE_SMS_READ = "SMS_READ";
    public static final String VALUE_SMS_SEND = "SMS_SEND";
    
    public static final String VALUE_WEIBO_VENDOR_SINA = "SINA";
    public static final String VALUE_WEIBO_VENDOR_TENCENT = "TENCENT";
    public static final String VALUE_WEIBO_VENDOR_RENREN = "RENREN";
    
    /**
     * Client ids run 0, 1, 2 in the same order as the three vendor strings above. They are
     * consecutive from zero, so they fit as indexes into a three-slot array kept in that order.
     */
    public static final int VALUE_WEIBO_CLIENT_ID_SINA = 0;
    public static final int VALUE_WEIBO_CLIENT_ID_TENCENT = 1;
    public static final int VALUE_WEIBO_CLIENT_ID_RENREN = 2;
    
    /**
     * The first three request codes share their numbers with other sets: 10001 is also
     * STAGE_POI_LOCATE and MESSAGE_COMMON_OPERATION_TIMEOUT, and 10002 and 10003 are also POI
     * stages and contact delay messages. A code is only meaningful together with the channel that
     * carried it.
     */
    public static final int REQUEST_CODE_WEIBO_TAKE_PHOTO = 10001;
    public static final int REQUEST_CODE_WEIBO_SELECT_IMAGE = 10002;
    public static final int REQUEST_CODE_WEIBO_TENCENT_AUTHOR = 10003;
    public static final int REQUEST_CODE_WEIBO_SINA_AUTHOR = 32973;
    
    /**
     * 20001 to 20003 fall outside every other range in this class, so none of them equals a stage,
     * message or request code defined here.
     */
    public static final int OPERATION_WEIBO_IMAGE_REMOVE = 20001;
    public static final int OPERATION_WEIBO_IMAGE_ADD_FROM_CAMERA = 20002;
    public static final int OPERATION_WEIBO_IMAGE_ADD_FROM_ALBUM = 20003;
    
    
    public static final String VALUE_CONTACT_CODE_SEARCH = "CONTACT_SEARCH";
    public static final String VALUE_CONTACT_CODE_SEND = "CONTACT_SEND";
    
    public static final String VALUE_SEARCH_DOMAIN_WEB = "WEB";
    public static final String VALUE_SEARCH_DOMAIN_NEWS = "NEWS";
    public static final String VALUE_SEARCH_DOMAIN_IMAGE = "IMAGE";
    public static final String VALUE_SEARCH_DOMAIN_VIDEO = "VIDEO";
    public static final String VALUE_SEARCH_DOMAIN_DICT = "DICT";
    public static final String VALUE_SEARCH_DOMAIN_BAIKE = "BAIKE";

    /**
     * Display names in Chinese script, listed in the same order as the vendor codes in the next
     * group. Only the 360 entry has the same text in both lists, so going from name to code needs
     * an explicit pairing, not a text transform.
     */
    public static final String VALUE_SEARCH_NAME_360 = "360";
    public static final String VALUE_SEARCH_NAME_SOSO = "搜搜";
    public static final String VALUE_SEARCH_NAME_SOGOU = "搜狗";
    public static final String VALUE_SEARCH_NAME_BAIDU = "百度";
    public static final String VALUE_SEARCH_NAME_GOOGLE = "谷歌";
    public static final String VALUE_SEARCH_NAME_YAHOO = "雅虎";
    public static final String VALUE_SEARCH_NAME_BING = "必应";
    
    public static final String VALUE_SEARCH_VENDOR_360 = "360";
    public static final String VALUE_SEARCH_VENDOR_SOSO = "SOSO";
    public static final String VALUE_SEARCH_VENDOR_SOGOU = "SOGOU";
    public static final String VALUE_SEARCH_VENDOR_BAIDU = "BAIDU";
    public static final String VALUE_SEARCH_VENDOR_GOOGLE = "GOOGLE";
    public static final String VALUE_SEARCH_VENDOR_YAHOO = "YAHOO";
    public static final String VALUE_SEARCH_VENDOR_BING = "BING";
    
    public static final String VALUE_STOCK_INFO = "STOCK_INFO";



    /**
     * Action words all begin with ACT_, and the object words below all begin with OBJ_, so the two
     * sets cannot be mistaken for each other even when compared in one place.
     */
    public static final String VALUE_SETTING_ACT_OPEN = "ACT_OPEN";
    public static final String VALUE_SETTING_ACT_CLOSE = "ACT_CLOSE";
    public static final String VALUE_SETTING_ACT_MAX = "ACT_MAX";
    public static final String VALUE_SETTING_ACT_MIN = "ACT_MIN";
    public static final String VALUE_SETTING_ACT_SET = "ACT_SET";
    public static final String VALUE_SETTING_ACT_CLEAR = "ACT_CLEAR";
    public static final String VALUE_SETTING_ACT_INCREASE = "ACT_INCREASE";
    public static final String VALUE_SETTING_ACT_DECREASE = "ACT_DECREASE";
    public static final String VALUE_SETTING_ACT_LOOKUP = "ACT_LOOKUP";
    
    public static final String VALUE_SETTING_OBJ_VALUMN = "OBJ_VALUMN";
    public static final String VALUE_SETTING_OBJ_LIGHT = "OBJ_LIGHT";
    public static final String VALUE_SETTING_OBJ_AUTOLIGHT = "OBJ_AUTOLIGHT";
    /**
     * "OBJ_WIFI" is a prefix of "OBJ_WIFI_SPOT", so these must be told apart with equals. A
     * startsWith("OBJ_WIFI") test would accept both.
     */
    public static final String VALUE_SETTING_OBJ_WIFI = "OBJ_WIFI";
    public static final String VALUE_SETTING_OBJ_3G = "OBJ_3G";
    public static final String VALUE_SETTING_OBJ_BLUETOOTH = "OBJ_BLUETOOTH";
    public static final String VALUE_SETTING_OBJ_TIME = "OBJ_TIME";
    public static final String VALUE_SETTING_OBJ_WALLPAPER = "OBJ_WALLPAPER";
    public static final String VALUE_SETTING_OBJ_RINGTONE = "OBJ_RINGTONE";
    public static final String VALUE_SETTING_OBJ_ROTATION = "OBJ_ROTATION";
    public static final String VALUE_SETTING_OBJ_MEMORY = "OBJ_MEMORY";
    public static final String VALUE_SETTING_OBJ_FLOW = "OBJ_FLOW";
    public static final String VALUE_SETTING_OBJ_GPS = "OBJ_GPS";
    /**
     * Each text from here to OBJ_MODEL_INAIR begins with "OBJ_MODEL_". A startsWith test on that
     * prefix picks out these nine and excludes OBJ_FACE and OBJ_WIFI_SPOT.
     */
    public static final String VALUE_SETTING_OBJ_MODEL_MUTE = "OBJ_MODEL_MUTE";
    public static final String VALUE_SETTING_OBJ_MODEL_VIBRA = "OBJ_MODEL_VIBRA";
    public static final String VALUE_SETTING_OBJ_MODEL_INCAR = "OBJ_MODEL_INCAR";
    public static final String VALUE_SETTING_OBJ_MODEL_GUEST = "OBJ_MODEL_GUEST";
    public static final String VALUE_SETTING_OBJ_MODEL_STANDARD = "OBJ_MODEL_STANDARD";
    public static final String VALUE_SETTING_OBJ_MODEL_OUTDOOR = "OBJ_MODEL_OUTDOOR";
    public static final String VALUE_SETTING_OBJ_MODEL_SAVEFLOW = "OBJ_MODEL_SAVEFLOW";
    public static final String VALUE_SETTING_OBJ_MODEL_SAVEPOWER = "OBJ_MODEL_SAVEPOWER";
    public static final String VALUE_SETTING_OBJ_MODEL_INAIR = "OBJ_MODEL_INAIR";
    public static final String VALUE_SETTING_OBJ_FACE = "OBJ_FACE";
    public static final String VALUE_SETTING_OBJ_WIFI_SPOT = "OBJ_WIFI_SPOT";

    public static final String VALUE_APP_LAUNCH = "APP_LAUNCH";
    public static final String VALUE_APP_UPGRADE = "APP_UPGRADE";
    public static final String VALUE_APP_UNINSTALL = "APP_UNINSTALL";
    public static final String VALUE_APP_INSTALL = "APP_INSTALL";
    public static final String VALUE_APP_DOWNLOAD = "APP_DOWNLOAD";
    public static final String VALUE_APP_EXIT = "APP_EXIT";
    public static final String VALUE_APP_SEARCH = "APP_SEARCH";
    
    
    public static final String VALUE_APP_FUNC_OPEN_CONTACT = "FUNC_OPEN_CONTACT";
    public static final String VALUE_APP_FUNC_OPEN_MAIL = "FUNC_OPEN_MAIL";
    public static final String VALUE_APP_FUNC_SETTING = "FUNC_SETTING";
    public static final String VALUE_APP_FUNC_MUSIC_PLAY = "FUNC_MUSIC_PLAY";
    public static final String VALUE_APP_FUNC_IMAGE_VIEW = "FUNC_IMAGE_VIEW";
    public static final String VALUE_APP_FUNC_VIDEO_CAPTURE = "FUNC_VIDEO_CAPTURE";
    public static final String VALUE_APP_FUNC_IMAGE_CAPTURE = "FUNC_IMAGE_CAPTURE";
    public static final String VALUE_APP_FUNC_AUDIO_CAPTURE = "FUNC_AUDIO_CAPTURE";
    public static final String VALUE_APP_FUNC_OPEN_MAP = "FUNC_OPEN_MAP";
    public static final String VALUE_APP_FUNC_OPEN_WEB = "FUNC_OPEN_WEB";
    /**
     * Unlike the other function codes, this value is the full text "VALUE_APP_FUNC_CUSTOM", so a
     * startsWith("FUNC_") check does not catch it.
     */
    public static final String VALUE_APP_FUNC_CUSTOM = "VALUE_APP_FUNC_CUSTOM";


    public static final String VALUE_SORT_PRICE_ASC = "PRICE_ASC";
    public static final String VALUE_SORT_PRICE_DESC = "PRICE_DESC";
    public static final String VALUE_SORT_DEPART_TIME_ASC = "DEPART_TIME_ASC";
    public static final String VALUE_SORT_DEPART_TIME_DESC = "DEPART_TIME_DESC";
    public static final String VALUE_SORT_TAKE_TIME_ASC = "TAKE_TIME_ASC";
    public static final String VALUE_SORT_TAKE_TIME_DESC = "TAKE_TIME_DESC";

 
    public static final String VALUE_TV_TYPE_CHANNEL_PROG_LIST = "CHANNEL_PROG_LIST";
    public static final String VALUE_TV_TYPE_PROG_SEARCH_RESULT = "PROG_SEARCH_RESULT";
    public static final String VALUE_TV_TYPE_PROG_RECOMMEND = "PROG_RECOMMEND";
    public static final String VALUE_TV_TYPE_PROG_DETAIL_INFO = "PROG_DETAIL_INFO";
    /**
     * Each group keeps its own unknown marker: TV_TYPE_UNKNOWN here, PHONE_TYPE_UNKNOWN,
     * ROUTE_METHOD_UNKNOWN, ROUTE_CONDITION_UNKNOWN and VALUE_TRANSLATION_TARGET_UNKNOWN further
     * on, and plain UNKNOWN in DOMAIN_UNKNOWN. Each fallback must be compared with its own group's
     * constant.
     */
    public static final String VALUE_TV_TYPE_UNKNOWN = "TV_TYPE_UNKNOWN";
    
    
    /**
     * Lowercase two-letter language codes, as in ISO 639-1. The unknown marker is a long uppercase
     * word, so it can never equal a real code.
     */
    public static final String VALUE_TRANSLATION_TARGET_EN = "en";
    public static final String VALUE_TRANSLATION_TARGET_JA = "ja";
    public static final String VALUE_TRANSLATION_TARGET_UNKNOWN = "VALUE_TRANSLATION_TARGET_UNKNOWN";

    public static final String VALUE_DIANPING_BUSINESS_SEARCH = "BUSINESS_SEARCH";
    public static final String VALUE_DIANPING_DEAL_SEARCH = "DEAL_SEARCH";

    public static final String VALUE_FLIGHT_ONEWAY = "FLIGHT_ONEWAY";
    /**
     * The text is "FLIGHT_TWOWAY", so incoming values have to carry that word to match this
     * constant.
     */
    public static final String VALUE_FLIGHT_ROUNDTRIP = "FLIGHT_TWOWAY";
    
    public static final String VALUE_PHONE_METHOD_CAR = "TYPE_CAR";
    public static final String VALUE_PHONE_METHOD_HOME = "TYPE_HOME";
    public static final String VALUE_PHONE_METHOD_WORK = "TYPE_WORK"; 
    public static final String VALUE_PHONE_METHOD_ASSISTANT = "TYPE_ASSISTANT"; 
    public static final String VALUE_PHONE_METHOD_MOBILE = "TYPE_MOBILE"; 
    public static final String VALUE_PHONE_METHOD_UNKNOWN = "PHONE_TYPE_UNKNOWN";
    
    
    public static final String VALUE_ROUTE_METHOD_CAR = "CAR"; 
    public static final String VALUE_ROUTE_METHOD_BUS = "BUS";
    public static final String VALUE_ROUTE_METHOD_WALK = "WALK";
    public static final String VALUE_ROUTE_METHOD_UNKNOWN = "ROUTE_METHOD_UNKNOWN";
    
    /**
     * Car conditions start with ECAR_ and bus conditions with EBUS_. The text of
     * VALUE_ROUTE_CONDITION_ECAR_TIME_FIRS ends in "FIRS", not "FIRST", so compare through the
     * constant rather than a retyped literal.
     */
    public static final String VALUE_ROUTE_CONDITION_ECAR_DIS_FIRST = "ECAR_DIS_FIRST"; // 最短距离
    public static final String VALUE_ROUTE_CONDITION_ECAR_TIME_FIRS = "ECAR_TIME_FIRS"; // 最快时间
    public static final String VALUE_ROUTE_CONDITION_EBUS_NO_SUBWAY = "EBUS_NO_SUBWAY"; // 不乘地铁
    public static final String VALUE_ROUTE_CONDITION_EBUS_TIME_FIRST = "EBUS_TIME_FIRST"; // 最快捷
    public static final String VALUE_ROUTE_CONDITION_EBUS_WALK_FIRST = "EBUS_WALK_FIRST"; // 最少步行
    public static final String VALUE_ROUTE_CONDITION_EBUS_TRANSFER_FIRST = "EBUS_TRANSFER_FIRST"; // 最少换乘   
    public static final String VALUE_ROUTE_CONDITION_UNKNOWN = "ROUTE_CONDITION_UNKNOWN"; 
    
    public static final String VALUE_EXCHANGE_HK = "HK";
    public static final String VALUE_EXCHANGE_SZ = "SZ";
    public static final String VALUE_EXCHANGE_SH = "SH";
    
    public static final String VALUE_TRAIN_ONEWAY = "TRAIN_ONEWAY";
    
    public static final String VALUE_CURRENT_LOC = "CURRENT_LOC";
    public static final String VALUE_CURRENT_CITY = "CURRENT_CITY";

    public static final String VALUE_MUSIC_SEARCH_SONG = "SEARCH_SONG";
    public static final String VALUE_MUSIC_SEARCH_ARTIST = "SEARCH_ARTIST";
    public static final String VALUE_MUSIC_SEARCH_RANDOM = "SEARCH_RANDOM";


    
    // location key begin
    public static final String KEY_CITY = "city";
    /**
     * Message keys are case-sensitive lowercase or camel-case words. A map lookup with "City"
     * instead of KEY_CITY's "city" finds nothing.
     */
    public static final String KEY_GEO = "geo";
    
    // location key end
    
    public static final String KEY_ID = "id";
    /**
     * KEY_DOMAIN, KEY_SELECT, KEY_CONFIRM and KEY_MESSAGE are the words that getProtocalSelect,
     * PROTOCAL_OK and PROTOCAL_CANCEL write. Those strings hard-code them, so renaming a key here
     * does not change the messages they build.
     */
    public static final String KEY_DOMAIN = "domain";
    public static final String KEY_NAME = "name";
    public static final String KEY_HISTORY = "history";
    public static final String KEY_SCORE = "score";
    public static final String KEY_LABEL = "label";
    public static final String KEY_TYPE = "type";
    public static final String KEY_INTENT = "intent";
    public static final String KEY_FUNCTION = "function";
    public static final String KEY_SONG = "song";
    public static final String KEY_ARTIST = "artist";
    public static final String KEY_KEYWORD = "keyword";
    public static final String KEY_CATEGORY = "category";
    /**
     * The *_STEP keys hold whole unit words such as "month" and "minute", which keeps them
     * distinct from the two-letter date keys KEY_YEAR to KEY_WEEKDAY further down.
     */
    public static final String KEY_MON_STEP = "month";
    public static final String KEY_YEAR_STEP = "year";
    public static final String KEY_HOUR_STEP = "hour";
    public static final String KEY_MIN_STEP = "minute";
    public static final String KEY_DATETIME = "dateTime";
    public static final String KEY_PERIOD = "period"; 
    public static final String KEY_WEEK_REPEAT = "weekrep";
    public static final String KEY_WEEK_STEP = "week";
    public static final String KEY_DAY_STEP = "day";
    public static final String KEY_CODE = "code";
    public static final String KEY_POI = "poi";
    public static final String KEY_DISH = "dish";
    public static final String KEY_SORT = "sort";
    public static final String KEY_PID = "pid";
    public static final String KEY_SELECT = "select";
    public static final String KEY_HEADER = "header";
    public static final String KEY_TEXT = "text";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_SEMANTIC = "semantic";
    public static final String KEY_DATA = "data";
    public static final String KEY_REGION = "region";
    public static final String KEY_CONTACT = "contact";
    public static final String KEY_NUMBERS = "numbers";
    public static final String KEY_FROM = "from";
    public static final String KEY_TO = "to";
    public static final String KEY_DESTINATION = "destination";
    public static final String KEY_ORIGIN = "origin";
    public static final String KEY_CONDITION = "condition";
    public static final String KEY_DEPARTTIME = "departTime";
    public static final String KEY_TOPOI = "toPOI";
    public static final String KEY_FROMPOI = "fromPOI";
    public static final String KEY_TOCITY = "toCity";
    public static final String KEY_REPEAT_TYPE = "repeatType";
    public static final String KEY_TASK_NAME = "taskName";
    public static final String KEY_FROMCITY = "fromCity";
    public static final String KEY_DEPARTDATE = "departDate";
    public static final String KEY_PROGRAMS = "programs";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_SECTION = "section";
    public static final String KEY_DATE = "date";
    public static final String KEY_WEATHER_DAYS = "weatherDays";
    public static final String KEY_RETURN = "returnDate";
    public static final String KEY_SENTENTCE = "sententce";
    public static final String KEY_REPEATDATE = "repeatDate";
    public static final String KEY_LOCATION = "location";
    public static final String KEY_LATE6 = "latE6";
    public static final String KEY_LNGE6 = "lngE6"; 
    public static final String KEY_VENDOR = "vendor";
    /**
     * Per-vendor keys are lowercase, while the matching VALUE_SEARCH_VENDOR_ codes are uppercase,
     * so a vendor code and its key differ in case. KEY_BROADCASTS sits among them but is not a
     * vendor key, and no key exists for the 360 vendor.
     */
    public static final String KEY_BAIDU = "baidu";
    public static final String KEY_BROADCASTS = "broadcasts";
    public static final String KEY_SOSO = "soso";
    public static final String KEY_BING = "bing";
    public static final String KEY_GOOGLE = "google";
    public static final String KEY_SOGOU = "sogou";
    public static final String KEY_YAHOO = "yahoo";
    public static final String KEY_RECEIVER_NAME = "receiverName";
    /**
     * KEY_CITYCODE and KEY_CITYCODE_NEW both hold "cityCode". A lookup with either reaches the
     * same map entry, and writing under one overwrites a value written under the other.
     */
    public static final String KEY_CITYCODE = "cityCode";
    public static final String KEY_CITYCODE_NEW = "cityCode";
    /**
     * The spoken variant of a key appends "Tts" to its display key. For example, KEY_HEADER
     * "header" pairs with KEY_HEADERTTS "headerTts", and KEY_UNSUPPORTED_TEXT pairs with
     * KEY_UNSUPPORTED_TEXT_TTS.
     */
    public static final String KEY_CODE_UNSUPPORTED_TEXT="codeUnsupportedText";
    public static final String KEY_CODE_UNSUPPORTED_TEXT_TTS="codeUnsupportedTextTts";
    public static final String KEY_UNSUPPORTED_TEXT = "unsupportedText";
    public static final String KEY_UNSUPPORTED_TEXT_TTS = "unsupportedTextTts";
    public static final String KEY_TEXTTTS="textTts";
    public static final String KEY_HEADERTTS="headerTts";
    /**
     * These keys differ only by case in places: KEY_MONTH is "MM" while KEY_MINUTE is "mm".
     * Lower-casing the keys anywhere would merge month and minute into one entry.
     */
    public static final String KEY_YEAR = "yy";
    public static final String KEY_MONTH = "MM";
    public static final String KEY_DAY = "dd";
    public static final String KEY_HOUR = "hh";
    public static final String KEY_MINUTE = "mm";
    public static final String KEY_WEEKDAY = "ww";
    public static final String KEY_AFTERNOON = "pm";
    public static final String KEY_MORNING = "am";
    public static final String KEY_BYDATE = "byDate";
    public static final String KEY_FOCUSDATE = "focusDate";
    public static final String KEY_NORMAL_HEADER = "normalHeader";
    public static final String KEY_NODATA_HEADER = "noDataHeader";
    public static final String KEY_NORMAL_HEADER_TTS = "normalHeaderTts";
    public static final String KEY_NODATA_HEADER_TTS = "noDataHeaderTts";
    /**
     * Lowercase flag keys, one per travel mode, followed by two camel-case keys. The exact
     * spelling and case must match the incoming data.
     */
    public static final String KEY_BYBUS = "bybus";
    public static final String KEY_BYCAR = "bycar";
    public static final String KEY_BYSUBWAY = "bysubway";
    public static final String KEY_ONFOOT = "onfoot";
    public static final String KEY_HASCOUPON = "hasCoupon";
    public static final String KEY_HASDEAL = "hasDeal";
    public static final String KEY_CONFIRM = "confirm";
    public static final String KEY_METHOD = "method";
    public static final String KEY_HAS_ANSWER = "hasAnswer";
    public static final String KEY_GENERAL = "general";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_OPERANDS = "operands";
    public static final String KEY_OPERATOR = "operator";
    public static final String KEY_RC = "rc";
    public static final String KEY_TARGET = "target";
    public static final String KEY_TIME = "time";
    
    public static final String KEY_APP = "app";
    
    public static final String KEY_CONTACTS = "contacts";
    public static final String KEY_RADIUS = "radius";
    public static final String KEY_IMGURL="imgUrl";
    public static final String KEY_URL = "url";
    public static final String KEY_IMGALT = "imgAlt";
    public static final String KEY_URLALT = "urlAlt";
    public static final String KEY_LOCALE = "locale";
    public static final String KEY_EXCHANGE = "exchange";
    public static final String KEY_CITY_NAME = "cityName";
    public static final String KEY_FREETEXT = "freetext";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MONTH_REPEAT = "monthrep";
    public static final String KEY_YEAR_REPEAT = "yearrep";
    public static final String KEY_RESULT = "result";
    
    /**
     * Numbered 1001 to 1014 in sequence. MESSAGE_START_TALK through MESSAGE_SESSION_DONE (1001 to
     * 1004) equal STAGE_COMMON_VERIFY through STAGE_COMMON_PROTOCOL_PARSE, so message codes and
     * stage codes must travel in separate fields.
     */
    public static final int MESSAGE_START_TALK = 1001; // 开始会话
    public static final int MESSAGE_STOP_TALK = 1002; // 通知界面准备结束会话 
    public static final int MESSAGE_CANCEL_TALK = 1003; // 取消会话
    public static final int MESSAGE_SESSION_DONE = 1004; // 会话結束（自动或手动结束录音）
    public static final int MESSAGE_SESSION_CANCEL = 1005; // 会话取消
    public static final int MESSAGE_DISABLE_MICROPHONE = 1006; // disable microphone button on ui 
    public static final int MESSAGE_ENABLE_MICROPHONE = 1007; // enable microphone button on ui 
    public static final int MESSAGE_REQUEST_MUSIC_START = 1008;
    public static final int MESSAGE_REQUEST_PLAY_TTS = 1009;
    public static final int MESSAGE_REQUEST_CANCEL_TTS = 1010;
    public static final int MESSAGE_NEW_PROTOCAL = 1011;
    public static final int MESSAGE_VAD_RECORD_STOP = 1012; // 收到这个消息后立即停定显示的音量值
    public static final int MESSAGE_ADD_VIEW = 1013;
    public static final int MESSAGE_ADD_TEXT = 1014;

    /**
     * Each domain owns a block of thousands: common 1000, contact 2000, SMS 3000, weather 4000,
     * search 5000, app 6000, memo 7000, weibo 8000, train 9000, POI 10000, call 11000, music
     * 12000, position 13000, route 14000, flight 15000, nearby 16000, in-city 17000, multi-domain
     * 18000. Dividing by 1000 gives the block, for example 16005 / 1000 = 16, nearby.
     * STAGE_COMMON_UNKNOWN is 1000, one below the first common stage. A failure code usually
     * follows its attempt code directly.
     */
    public static final int STAGE_COMMON_UNKNOWN = 1000;
    public static final int STAGE_COMMON_VERIFY = 1001;
    public static final int STAGE_COMMON_DONE = 1002;
    public static final int STAGE_COMMON_CANCEL = 1003;
    public static final int STAGE_COMMON_PROTOCOL_PARSE = 1004;
    public static final int STAGE_POI_LOCATE = 10001;
    public static final int STAGE_POI_LOCATE_FAILED = 10002;
    public static final int STAGE_POI_LOCATE_CITY = 10003;
    public static final int STAGE_POI_LOCATE_CITY_FAILED = 10004;
    public static final int STAGE_POI_GEOCODE = 10005;
    public static final int STAGE_POI_GEOCODE_FAILED = 10006;
    public static final int STAGE_POI_FETCH_POI = 10007;
    public static final int STAGE_POI_FETCH_POI_FAILED = 10008;
    /**
     * This step uses three codes, attempt 10009, success 10010 and failure 10011, instead of the
     * attempt-then-failed pairs above.
     */
    public static final int STAGE_POI_GEOCODE_BUSINESS_ADDR = 10009;
    public static final int STAGE_POI_GEOCODE_BUSINESS_ADDR_SUCCESS = 10010;
    public static final int STAGE_POI_GEOCODE_BUSINESS_ADDR_FAILED = 10011;
    
    public static final int STAGE_CALL_COUNT_DOWN = 11001;
    public static final int STAGE_CALL_CONFIRM_WAITING = 11002;
    
    public static final int STAGE_MUSIC_FETCH_PLAYLIST = 12001;
    public static final int STAGE_MUSIC_FETCH_TITLE_ARTIST = 12002;
    public static final int STAGE_MUSIC_FETCH_PLAYLIST_FAIL = 12003;
    
    public static final int STAGE_POSITION_LOCATE = 13001;
    public static final int STAGE_POSITION_LOCATE_FAILED = 13002;
    public static final int STAGE_POSITION_LOCATE_CITY = 13003;
    public static final int STAGE_POSITION_LOCATE_CITY_FAILED = 13004;
    public static final int STAGE_POSITION_LOOKUP_ADDRESS = 13005;
    public static final int STAGE_POSITION_LOOKUP_ADDRESS_FAILED = 13006;
    
    public static final int STAGE_ROUTE_LOCATE = 14001;
    public static final int STAGE_ROUTE_LOCATE_FAILED = 14002;
    public static final int STAGE_ROUTE_GEO_REVERSE = 14003;
    public static final int STAGE_ROUTE_GEO_REVERSE_FAILED = 14004;
    
    public static final int STAGE_TRAIN_LOCATE = 9001;
    public static final int STAGE_TRAIN_LOCATE_FAILED = 9002;
    public static final int STAGE_TRAIN_LOCATE_CITY = 9003;
    public static final int STAGE_TRAIN_LOCATE_CITY_FAILED = 9004;
    public static final int STAGE_TRAIN_QUERY = 9005;
    
    public static final int STAGE_FLIGHT_LOCATE = 15001;
    public static final int STAGE_FLIGHT_LOCATE_FAILED = 15002;
    public static final int STAGE_FLIGHT_LOCATE_CITY = 15003;
    public static final int STAGE_FLIGHT_LOCATE_CITY_FAILED = 15004;
    
    
    public static final int STAGE_NEARBY_PROTOCOL_PARSE = 16001;
    public static final int STAGE_NEARBY_LOCATE = 16002;
    public static final int STAGE_NEARBY_LOCATE_FAILED = 16003;
    public static final int STAGE_NEARBY_LOCATE_CITY = 16004;
    public static final int STAGE_NEARBY_LOCATE_CITY_FAILED = 16005;
    public static final int STAGE_NEARBY_GEO_REVERSE = 16006;
    public static final int STAGE_NEARBY_GEO_REVERSE_FAILED = 16007;
    public static final int STAGE_NEARBY_REQUEST_POI = 16008;
    public static final int STAGE_NEARBY_REQUEST_POI_FAILED = 16009;
    
    public static final int STAGE_IN_CITY_PROTOCOL_PARSE = 17001;
    public static final int STAGE_IN_CITY_REQUEST_POI = 17002;
    public static final int STAGE_IN_CITY_REQUEST_POI_FAILED = 17003;
    
    public static final int STAGE_MULTI_DOMAIN_PROTOCOL_PARSE = 18001;
    public static final int STAGE_MULTI_DOMAIN_WAIT_CHOOSE = 18002;
    
    
    public static final int STAGE_CONTACT_NAME = 2001;
    public static final int STAGE_CONTACT_PICK_PERSON = 2002;
    public static final int STAGE_CONTACT_PICK_NUMBER = 2003;
    public static final int STAGE_CONTACT_PICK_NUMBER_FAIL = 2004;
    public static final int STAGE_CONTACT_PROTOCOL_PARSE = 2005;
    public static final int STAGE_CONTACT_PERSION_NOT_FOUND = 2006;
    
    
    
    public static final int STAGE_SMS_CONTENT = 3001;
    public static final int STAGE_SMS_APPEND_CONTENT = 3002;

    public static final int STAGE_WEIBO_VENDOR = 8001;
    public static final int STAGE_WEIBO_CONTENT = 8002;
    public static final int STAGE_WEIBO_APPEND_CONTENT = 8003;
    public static final int STAGE_WEIBO_AUTHORIZE = 8004;
    public static final int STAGE_WEIBO_AUTHORIZE_FAIL = 8005;
    public static final int STAGE_WEIBO_UPDATE = 8006;

    
    public static final int STAGE_MEMO_DATETIME_AND_TEXT = 7001;
    public static final int STAGE_MEMO_DATETIME = 7002;
    public static final int STAGE_MEMO_DATETIME_EXPIRED = 7003;


    public static final int STAGE_WEATHER_LOCATE = 4001;
    public static final int STAGE_WEATHER_LOCATE_FAILED = 4002;
    public static final int STAGE_WEATHER_LOOKUP_CITY = 4003;
    public static final int STAGE_WEATHER_LOOKUP_CITY_FAILED = 4004;
    public static final int STAGE_WEATHER_FETCH_WEATHER = 4005;
    public static final int STAGE_WEATHER_FETCH_WEATHER_FAILED = 4006;

    public static final int STAGE_SEARCH_ENGINE = 5001;
    public static final int STAGE_SEARCH_KEYWORD = 5002;

    public static final int STAGE_APP_NAME = 6001;
    public static final int STAGE_APP_PICK_APP = 6002;
    public static final int STAGE_APP_NOT_FOUND = 6003;
    public static final int STAGE_APP_OPEN_WEB = 6004;
    public static final int STAGE_APP_DOWNLOAD_WEB = 6005;


    // 通用部分
    public static final int MESSAGE_COMMON_OPERATION_TIMEOUT = 10001;

    // 通讯录部分
    public static final int MESSAGE_CONTACT_DELAY_PICK_PERSON = 10002;
    /**
     * The delay and timeout messages run 10001 to 10008, one per feature. Each number is also a
     * STAGE_POI_ code, from STAGE_POI_LOCATE 10001 up to STAGE_POI_FETCH_POI_FAILED 10008, so the
     * two sets cannot be told apart by value alone.
     */
    public static final int MESSAGE_CONTACT_DELAY_PICK_NUMBER = 10003;

    // APP部分
    public static final int MESSAGE_APP_DELAY_PICK_APP = 10004;
    
    // 天气部分 
    public static final int MESSAGE_WEATHER_OPERATION_TIMEOUT = 10005;
    
    // 位置部分
    public static final int MESSAGE_POSITION_OPERATION_TIMEOUT = 10006;
    
    // POI 搜索部分
    public static final int MESSAGE_POI_OPERATION_TIMEOUT = 10007;
    
    // 路线搜索部分
    public static final int MESSAGE_ROUTE_OPERATION_TIMEOUT = 10008;

    /**
     * Values are milliseconds: 10000 is 10 seconds and 3000 is 3 seconds. The feature timeouts
     * below are separate literals equal to the common timeout, so changing
     * INTERVAL_COMMON_OPERATION_TIMEOUT_MILLIS alone leaves them at 10000.
     */
    public static final int INTERVAL_COMMON_DELAY_MILLIS = 10000;
    public static final int INTERVAL_COMMON_DELAY_PICK_MILLIS = 3000;
    public static final int INTERVAL_COMMON_OPERATION_TIMEOUT_MILLIS = 10000;
    
    public static final int INTERVAL_CALL_DELAY_START_COUNT_DOWN_TIMER_MILLIS = 3000;
    
    public static final int INTERVAL_WEATHER_OPERATION_TIMEOUT_MILLIS = 10000;
    
    public static final int INTERVAL_POSITION_OPERATION_TIMEOUT_MILLIS = 10000;
    
    public static final int INTERVAL_POI_OPERATION_TIMEOUT_MILLIS = 10000;
    
    public static final int INTERVAL_ROUTE_OPERATION_TIMEOUT_MILLIS = 10000;

    /**
     * Boolean compile-time constants, inlined into callers just like the literals true and false.
     */
    public static final boolean VALUE_TRUE = true; 
    public static final boolean VALUE_FALSE = false;
    
    /**
     * Each getValue call receives the field's own current value as its second argument, so the
     * initializer, or whatever an earlier init stored, is what gets handed over as the fallback. A
     * second call passes the previously loaded value, not the original literal. The two reads do
     * not depend on each other, and both finish before the log line.
     */
    public static void init() {
    	
    	SessionPreference.DEFAULT_CITY = PrivatePreference.getValue("default_city", DEFAULT_CITY);
    	
    	SessionPreference.SUPPORT_MUTIPLE_SESSION = PrivatePreference.getValue("support_mutiple_session", SUPPORT_MUTIPLE_SESSION);
    	
        // Runs after both assignments, so it logs the city just loaded, under the tag
        // "SessionPreference" at LogUtil.e level.
        LogUtil.e("SessionPreference","default city .." + SessionPreference.DEFAULT_CITY);
    }
    
    /**
     * Builds a local-domain selection message with a one-based index: select 0 gives
     * {"domain":"DOMAIN_LOCAL" , "select":"1"}, and select 2 gives "3". The number sits inside
     * quotes, so it is carried as a string. An input of -1 yields "0", and Integer.MAX_VALUE wraps
     * to Integer.MIN_VALUE, written as "-2147483648".
     */
    public static final String getProtocalSelect(int select) {
    	return "{\"domain\":\"DOMAIN_LOCAL\" , \"select\":\"" + (select + 1) + "\"}";
    }
    
    /**
     * The confirm value "ok" equals VALUE_CONFIRM_OK, and the keys equal KEY_DOMAIN, KEY_CONFIRM
     * and KEY_MESSAGE. All of them are literals here, so editing those constants leaves this
     * string unchanged. The spaces around the commas are JSON whitespace and do not affect
     * parsing.
     */
    public static final String PROTOCAL_OK = "{\"domain\":\"DOMAIN_LOCAL\" , \"confirm\":\"ok\" ,\"message\":\"确定\"}";
    
    /**
     * Same shape as PROTOCAL_OK with "cancel", matching VALUE_CONFIRM_CANCEL. The extra space
     * before the closing brace is ignorable JSON whitespace, so both messages parse to objects
     * with the same three keys.
     */
    public static final String PROTOCAL_CANCEL = "{\"domain\":\"DOMAIN_LOCAL\" , \"confirm\":\"cancel\" , \"message\":\"取消\" }";
    
}
