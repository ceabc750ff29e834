/*
 * Holds the string templates and constants used to build a JSGF grammar for recognition. The main
 * format has indexed placeholders {0} to {3}, and the tag, param and action formats build the
 * pieces that are joined with the separators. It also holds two fixed no-result JSON replies and a
 * recognition score threshold. The two grammar file paths start empty and are filled only when
 * init() reads them from PrivatePreference, so init() must run before they are used.
 */
package cn.gardario.preference;

public class GrammarPreference {
	public static final String TAG = "GrammarPreference";
	
	/* Grammar type */
	public static final String GRAMMAR_TYPE_MAIN = "main";
	// 标签类语法
	public static final String GRAMMAR_TYPE_TAG = "tag";
	// 参数(词典)类语法
	public static final String GRAMMAR_TYPE_PARAM = "param";
	// 个性化参数
	public static final String GRAMMAR_TYPE_PARAM_CUSTOM = "custom";
	// Action类语法
	public static final String GRAMMAR_TYPE_ACTION = "action";
	
	/* Main grammar format */
	public static final String GRAMMAR_JSGF_FORMAT = "#JSGF V1.0 utf-8 cn;\n"
			+ "grammar main;\n"
			+ "public <main> =( \"<s>\" (\n{0}\n) \"</s>\");\n"
			+ "\n{1}\n"
			+ "\n{2}\n"
			+ "\n{3}\n"
			+ "\n";

	/**
	 * Each item sits on its own line, and keys are joined with the JSGF alternative bar.
	 */
	public static final String SEPARATOR_ITEM = "\n";
	public static final String SEPARATOR_KEY = "|";
	public static final String SEPARATOR_PARAM_KEY = "";
	
	/* Marks for tag grammar */
	public static final String TAG_TAG_FORMAT = "<{0}>";
	/**
	 * {0} is the tag name and {1} its item list; name call with items dial|ring gives <call> = (
	 * dial|ring ); with line breaks inside the brackets.
	 */
	public static final String TAG_DEFINE_FORMAT = "<{0}> = (\n{1}\n);"; // TAG = ITEM1 | ITEM2 ... ITEMN
	
	/* Marks for param grammar */
	public static final String PARAM_TAG_FORMAT = "<{0}>";
	/**
	 * Param markers wrap the name in underscores on both sides, so Contact gives <_Contact_> and
	 * </_Contact_>, which keeps them apart from the plain <Contact> tag form.
	 */
	public static final String PARAM_SIGN_BEGIN_FORMAT = "<_{0}_>";
	public static final String PARAM_SIGN_END_FORMAT = "</_{0}_>";
	/**
	 * The single {0} argument fills both the opening and the closing key, so one name always
	 * frames the item block.
	 */
	public static final String PARAM_DEFINE_FORMAT = "<{0}>\n{1}\n</{0}>\n"; // <PARAM_KEY>\n PARAM_ITEM1\nPARAM_ITEM2\n ...\n PARAM_ITEM\n</PARAM_KEY>
	
	/* Marks for action grammar */
	public static final String ACTION_TAG_FORMAT = "<{0}>";
	/**
	 * Action markers carry the underscore only after the name, so Open gives <Open_> and </Open_>,
	 * unlike the param markers.
	 */
	public static final String ACTION_SIGN_BEGIN_FORMAT = "<{0}_>";
	public static final String ACTION_SIGN_END_FORMAT = "</{0}_>";
	/**
	 * For Open this yields <Open>=( "<Open_>"( alternatives )"</Open_>" ); so the quoted begin and
	 * end markers enclose the {1} alternatives.
	 */
	public static final String ACTION_DEFINE_FORMAT = "<{0}>=(\n\"<{0}_>\"(\n{1}\n)\"</{0}_>\"\n);";
	
	/* Param defined */
	// Predefined param
	public static final String PARAM_CONTACT = "Contact";
	public static final String PARAM_APPS = "Apps";
	public static final String PARAM_SETTING = "Setting";
	public static final String PARAM_CHANNEL = "Channel";
	public static final String PARAM_VIDEO = "Video";
	public static final String PARAM_SINGER = "Singer";
	public static final String PARAM_SONG = "Song";
	public static final String PARAM_MESSAGE = "MESSAGE";
	
	/* Offline recognition benchmark */
	public static final double OFFLINE_RECOGNITION_BENCHMARK = -8.0;
	
	/*Error result*/
	public static final String ONLINE_NO_RESULT_PROTOCAL = "[{\"rc\":\"0\",\"id\":\"test_id\",\"message\":\"\",\"domain\":\"UNKNOWN\",\"hasAnswer\":true,\"general\":{\"type\":\"T\",\"text\":\"您说的太少了，请再说一遍\"},\"history\":\"UNKNOWN\"}]";
	/**
	 * Both replies are fixed JSON arrays with rc 0 and domain UNKNOWN; only the general text
	 * differs.
	 */
	public static final String OFFLINE_NO_RESULT_PROTOCAL = "[{\"rc\":\"0\",\"id\":\"test_id\",\"message\":\"\",\"domain\":\"UNKNOWN\",\"hasAnswer\":true,\"general\":{\"type\":\"T\",\"text\":\"对不起，我不明白你说的意思，如果有网络的话，我会表现的比现在更好哦！\"},\"history\":\"UNKNOWN\"}]";
	
	/* Grammar file path */
	public static String GRAMMAR_JSGF_FILE_PATH = "";
	public static String GRAMMAR_DATA_FILE_PATH = "";
	
	/**
	 * Overwrites both paths on every call and passes an empty string as the default for each.
	 */
	public static void init() {
		GRAMMAR_JSGF_FILE_PATH = PrivatePreference.getValue("grammar_outfile", "");
		GRAMMAR_DATA_FILE_PATH = PrivatePreference.getValue("grammar_datafile", "");
	}
}
