/*
 * Turns a web-related request into one outgoing JSON message: a web page to show, a video
 * hand-off, an app action, or a prompt to pick among several apps. putMode dispatches on the
 * input's domain, fills the shared fields mKeyWord, mUrl and mAnswer, and then either returns
 * early from its own branch or falls through to a common WEB_SHOW message. App requests go through
 * judgeExistApp, which loads appInfoList, and then through openAsApp. When several apps match, the
 * session stays open until a later DOMAIN_LOCAL call picks one by number, reusing appInfoList,
 * action and operationType from the earlier call.
 */
package cn.gardario.vui.session.logic;

import cn.gardario.common.util.LogUtil;
import cn.gardario.vui.interfaces.IAppOperate;
import cn.gardario.vui.modes.AppInfo;
import cn.gardario.vui.session.mode.in.BaseInMode;
import cn.gardario.vui.session.mode.in.CookMode;
import cn.gardario.vui.session.mode.in.LocalMode;
import cn.gardario.vui.session.mode.in.NewsNovelMode;
import cn.gardario.vui.session.mode.in.SearchMode;
import cn.gardario.vui.session.mode.in.VideoMode;
import cn.gardario.vui.session.mode.in.WebsiteMode;
import cn.gardario.vui.session.mode.out.BaseOutMode;
import cn.gardario.vui.session.mode.out.TalkOutMode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Web会话
 */
public class WebSession extends BaseSession {
	/**
	 * isSupported accepts exactly these domains; UNKNOWN is accepted even though putMode has no
	 * branch of its own for it.
	 */
	private static final String[] SUPPORT_MODE_DOMAIN = { "SITEMAP",
			"VIDEO", "APP_OR_WEBSITE", "SEARCH", "NEWS", "NOVEL", "COOKBOOK",
			"DOMAIN_LOCAL", "UNKNOWN", "MOVIE" };
	public static final String TAG = "WebSession";
	private IAppOperate mAppOperate;
	/**
	 * Set by setSupportBrowser. When the app search finds nothing, true lets the request fall
	 * through to the WEB_SHOW page and false reports the app as missing.
	 */
	private boolean mSupportBrowser;
	/**
	 * When true, a VIDEO request ends with a UI_HANDLE_SHOW message carrying domain, keyword and
	 * url instead of the WEB_SHOW page.
	 */
	private boolean mOpenWithBrowser;
	/**
	 * While false, which is the Java default until setSupportApplication is called, every
	 * APP_OR_WEBSITE request ends with the unsupported-feature message before any app search.
	 */
	private boolean mSupportApp;
	public String vendor;
	private static final String SEARCH_BING_SERVER = "wap.bing.com";
	private static final String SEARCH_BAIDU_SERVER = "m.baidu.com";
	private static final String SEARCH_GOOGLE_SERVER = "www.google.com.hk";
	private static final String SEARCH_YAHOO_SERVER = "search.yahoo.com";
	private static final String SEARCH_SOGOU_SERVER = "wap.sogou.com";
	private static final String SEARCH_SOSO_SERVER = "wap.soso.com";
	private static final String SEARCH_BING = "http://%1$s/search/search.aspx?Q=%2$s";
	private static final String SEARCH_BAIDU = "http://%1$s/s?word=%2$s";
	private static final String SEARCH_GOOGLE = "http://%1$s/search?q=%2$s";
	private static final String SEARCH_YAHOO = "http://%1$s/mobile/s?p=%2$s";
	private static final String SEARCH_SOGOU = "http://%1$s/web/searchList.jsp?keyword=%2$s";
	private static final String SEARCH_SOSO = "http://%1$s/sweb/search.jsp?key=%2$s";
	public String mAnswer;
	/**
	 * action holds the verb chosen by openAsApp and operationType holds its message type; the
	 * DOMAIN_LOCAL branch reads both back on a later call, so they must survive between calls.
	 */
	private String action = null;
	private String operationType = null;
	public String mType;
	public String mOriginDomain;
	public String mUrl;
	public String mKeyWord;
	public String mTTS;
	/**
	 * Filled by judgeExistApp from the app search and read by openAsApp, notExistApp and the
	 * DOMAIN_LOCAL branch.
	 */
	private ArrayList<AppInfo> appInfoList;

	/** {@inheritDoc} */
	@Override
	public void putMode(BaseInMode mode) {
		System.out.println("Put WebSession...");
		// Branches that finish the exchange themselves return early; the others only set fields
		// and share the WEB_SHOW message built at the end.
		JSONObject mSessionEnd = new JSONObject();
		if ("COOKBOOK".equals(mode.domain)) {
			mOriginDomain = "COOKBOOK";
			CookMode cookMode =  (CookMode) mode;
			mKeyWord = cookMode.dish;
			mUrl =cookMode.url;
			mAnswer = "正在为您查找" + mKeyWord + "的做法";
			mTTS = mAnswer;
		
		} else if ("NOVEL".equals(mode.domain) || "NEWS".equals(mode.domain)) {
			mOriginDomain = mode.domain;
			NewsNovelMode newsNovelMode = (NewsNovelMode) mode;
			mKeyWord = newsNovelMode.keyWord;
			if ("HEADLINE".equals(mKeyWord)) {
				mKeyWord = "今日头条";
			}
			mUrl = newsNovelMode.url;
			mAnswer = "正在为您查找" + mKeyWord;
			mTTS = mAnswer;
		} else if ("SITEMAP".equals(mode.domain)) {
			supportBrowser(mode);
		} else if ("APP_OR_WEBSITE".equals(mode.domain)) {
			WebsiteMode websiteMode = (WebsiteMode) mode;
			// The order is app support first, then an installed match, and only then the browser
			// fallback.
			if (!mSupportApp) {
				unSupportApp();
				return;
			}
			// A true result also means appInfoList was just replaced with a non-empty list, which
			// openAsApp indexes without further checks.
			if (judgeExistApp(websiteMode.name)) {
				openAsApp(websiteMode.name, websiteMode.code);
				return;
			} else {
				if (mSupportBrowser) {
					// There is no return here, so the fields set by supportBrowser go out through
					// the WEB_SHOW message below.
					supportBrowser(mode);
				} else {
					notExistApp(websiteMode.name);
					return;
				}
			}
		} else if ("SEARCH".equals(mode.domain)) {
			mOriginDomain = mode.domain;
			SearchMode searchMode = (SearchMode) mode;
			mKeyWord = searchMode.keyWord;
			mUrl = searchMode.url;
			vendor = searchMode.vendor;
			mAnswer = "正在为您搜索" + mKeyWord;
			mTTS = mAnswer;
			// A url is built locally only when the input carries none or an empty one.
			if (mUrl == null || "".equals(mUrl)) {
				mUrl = getUrl(vendor, mKeyWord);
			}
		} else if ("VIDEO".equals(mode.domain)) {
			VideoMode videoMode = (VideoMode) mode;
			mOriginDomain = mode.domain;
			mKeyWord = videoMode.keyWord;
			mUrl = videoMode.url;
			mAnswer = "正在为您搜索" + mKeyWord;
			LogUtil.e(TAG, "the video session " + mOpenWithBrowser);
			// Otherwise the VIDEO request falls through to the WEB_SHOW page like the other
			// domains.
			if (mOpenWithBrowser) {
				BaseOutMode baseOutMode = new BaseOutMode();
				baseOutMode.domain = "SESSION_END";
				baseOutMode.type = "UI_HANDLE_SHOW";
				baseOutMode.origin_type = mOriginDomain;
				JSONObject object = new JSONObject();
				putJSONObjectData(object, "answer", mAnswer);
				JSONObject result = new JSONObject();
				putJSONObjectData(result, "domain", mOriginDomain);
				putJSONObjectData(result, "keyword", mKeyWord);
				putJSONObjectData(result, "url", mUrl);
				putJSONObjectData(object, "result", result);
				baseOutMode.data = object.toString();
				outputProtocal(baseOutMode.toString());
				release();
				return;
			}
		} else if ("MOVIE".equals(mode.domain)) {
			VideoMode videoMode = (VideoMode) mode;
			mOriginDomain = mode.domain;
			// MOVIE takes its keyword from message rather than keyWord and always ends with the
			// WEB_SHOW page.
			mKeyWord = videoMode.message;
			mUrl = videoMode.url;
			mAnswer = "正在为您搜索" + mKeyWord;
		} else if ("DOMAIN_LOCAL".equals(mode.domain)) {
			LocalMode local = (LocalMode) mode;
			int type = local.getType();
			BaseOutMode basemode = new BaseOutMode();
			// 2: 用户选择了列表中的某个应用
			// The selected item must be numeric: the 1-based "select" position written by
			// chooseMoreApplication, as "第一个" also gives it. A non-number throws; a position
			// outside the list repeats the prompt. appInfoList and action must still hold the
			// values set by the openAsApp call that offered the list.
			int pos = type == LocalMode.SELECT ? Integer.valueOf(local.getSelectedItem()) : 0;
			if (pos >= 1 && pos <= appInfoList.size()) {
				AppInfo appInfo = appInfoList.get(pos - 1);
				basemode.domain = "SESSION_END";
				basemode.type = operationType;
				basemode.origin_type = "APP_OR_WEBSITE";
				basemode.data = applicationAction(appInfo, action);
				outputProtocal(basemode.toString());
				release();
				return;
			} else {
				// There is no release here, so the session stays open for another pick.
				basemode.domain = "SESSION_SHOW";
				basemode.type = "TALK_SHOW";
				JSONObject obj = new JSONObject();
				putJSONObjectData(obj, "answer", "请正确选择应用的序号");
				basemode.data = obj.toString();
				outputProtocal(basemode.toString());
				return;
			}
		}
		// Reached by COOKBOOK, NEWS, NOVEL, SITEMAP, SEARCH, MOVIE, VIDEO without browser
		// hand-off, the APP_OR_WEBSITE browser fallback, and UNKNOWN; UNKNOWN sets no fields, so
		// it sends whatever values earlier calls left.
		putJSONObjectData(mSessionEnd, "domain", "SESSION_END");
		putJSONObjectData(mSessionEnd, "type", "WEB_SHOW");
		putJSONObjectData(mSessionEnd, "originType", mOriginDomain);
		JSONObject obj = new JSONObject();
		JSONObject result = new JSONObject();
		putJSONObjectData(result, "url", mUrl);
		putJSONObjectData(obj, "answer", mAnswer);
		putJSONObjectData(obj, "result", result);
		putJSONObjectData(mSessionEnd, "data", obj);
		outputProtocal(mSessionEnd.toString());
		release();
	}

	/**
	 * Used by SITEMAP and by the APP_OR_WEBSITE fallback; the cast means a SITEMAP input must also
	 * be a WebsiteMode.
	 */
	private void supportBrowser(BaseInMode mode) {
		mOriginDomain = mode.domain;
		WebsiteMode websiteMode = (WebsiteMode) mode;
		mKeyWord = websiteMode.name;
		mUrl = websiteMode.url;
		mAnswer = "正在为您查找" + mKeyWord;
		mTTS = mAnswer;
	
	}

	/**
	 * Reached only when app support is on, no app matched and the browser is off; it answers that
	 * the named app was not found and ends the session.
	 */
	private void notExistApp(String appName) {
		BaseOutMode baseOutMode = new BaseOutMode();
		baseOutMode.domain = "SESSION_END";
		baseOutMode.origin_type = "APP_OR_WEBSITE";
		baseOutMode.type = "TALK_SHOW";
		if (appInfoList != null) {
			chooseMoreApplication(appInfoList);
		}
		JSONObject mData = new JSONObject();
		putJSONObjectData(mData, "answer", "没有找到应用" + appName);
		baseOutMode.data = mData.toString();
		outputProtocal(baseOutMode.toString());
		release();
	}

	private void unSupportApp() {
		outputProtocal(TalkOutMode.showTalkMessage("APP_OR_WEBSITE", "不支持该项功能").toString());
		release();
	}

	/**
	 * With more than one match it sends SESSION_BEGIN with a numbered list and keeps the session
	 * open, so the DOMAIN_LOCAL pick can finish the request. With exactly one match it acts on
	 * that app and ends at once. For example, three matches for APP_LAUNCH give the prompt with
	 * select values 1 to 3.
	 */
	private void openAsApp(String name, String code) {
		BaseOutMode baseMode = new BaseOutMode();
		baseMode.origin_type = "APP_OR_WEBSITE";
		if ("APP_LAUNCH".equals(code)) {
			baseMode.type = "APP_LAUNCH";
			action = "打开";
		} else if ("APP_EXIT".equals(code)) {
			baseMode.type = "APP_EXIT";
			action = "退出";
		} else if ("APP_UNINSTALL".equals(code)) {
			baseMode.type = "APP_UNINSTALL";
			action = "卸载";
		}
		if (appInfoList.size() > 1) {
			baseMode.domain = "SESSION_BEGIN";
			operationType = baseMode.type;
			JSONObject result = chooseMoreApplication(appInfoList);
			JSONObject data = new JSONObject();
			putJSONObjectData(data, "answer", "请选择要" + action + "的应用");
			putJSONObjectData(data, "result", result);
			baseMode.data = data.toString();
			outputProtocal(baseMode.toString());
		} else if (appInfoList.size() == 1) {
			AppInfo appInfo = appInfoList.get(0);
			baseMode.domain = "SESSION_END";
			baseMode.data = applicationAction(appInfo, action);
			outputProtocal(baseMode.toString());
			release();
		}
	}

	/**
	 * The answer names the verb and the app label; the result holds the app's label, package and
	 * class under snake_case keys.
	 */
	private String applicationAction(AppInfo info, String action) {
		JSONObject data = new JSONObject();
		putJSONObjectData(data, "answer", "正在为您" + action + "应用"
				+ info.mAppLabel);
		putJSONObjectData(data, "result", setAppData(info.mAppLabel,
				info.mPackageName, info.mClassName));
		return data.toString();
	}

	/**
	 * Each entry's onSelected value is the text of a one-element array holding a DOMAIN_LOCAL JSON
	 * string, which the client sends back as the user's pick.
	 */
	private JSONObject chooseMoreApplication(ArrayList<AppInfo> mAppInfos) {
		JSONObject onSelect = new JSONObject();
		JSONArray applications = new JSONArray();
		for (int i = 0; i < mAppInfos.size(); i++) {
			JSONObject value = new JSONObject();
			putJSONObjectData(value, "appName", mAppInfos.get(i).mAppLabel);
			putJSONObjectData(value, "packageName", mAppInfos.get(i).mPackageName);
			putJSONObjectData(value, "className", mAppInfos.get(i).mClassName);
			JSONObject onSelected = new JSONObject();
			putJSONObjectData(onSelected, "domain", "DOMAIN_LOCAL");
			// The position i + 1 is the value later parsed back in the DOMAIN_LOCAL branch.
			// appInfoList must keep this order until the user picks.
			putJSONObjectData(onSelected, "select", String.valueOf(i + 1));
			JSONArray array = new JSONArray();
			array.put(onSelected.toString());
			putJSONObjectData(value, "onSelected", array.toString());
			applications.put(value);
		}
		putJSONObjectData(onSelect, "applications", applications);
		return onSelect;
	}

	private JSONObject setAppData(String appName, String packageName,
			String className) {
		JSONObject mData = new JSONObject();
		putJSONObjectData(mData, "app_name", appName);
		putJSONObjectData(mData, "package_name", packageName);
		putJSONObjectData(mData, "class_name", className);
		return mData;
	}

	/**
	 * Without an app operator it reports no app and leaves appInfoList as it was; otherwise it
	 * replaces the list with the search result, where null or empty means no app.
	 */
	private boolean judgeExistApp(String name) {
		boolean isExistApp = false;
		if (mAppOperate != null) {
			appInfoList = mAppOperate.searchAppsByName(name);
			if (appInfoList == null || appInfoList.size() < 1) {
				isExistApp = false;
			} else {
				isExistApp = true;
			}

		}
		return isExistApp;
	}

	/**
	 * Unlisted vendors, including null, become BAIDU; the keyword is then cleaned, UTF-8
	 * URL-encoded and put into the vendor's template.
	 */
	private String getUrl(String vendor, String str) {
		if (!"GOOGLE".equals(vendor) && !"BAIDU".equals(vendor)
				&& !"BING".equals(vendor) && !"YAHOO".equals(vendor)
				&& !"SOGOU".equals(vendor) && !"SOSO".equals(vendor)
				&& !"360".equals(vendor)) {
			vendor = "BAIDU";
		}
		// Strips full-width comma, full stop and question mark; for example, "java tips。" becomes
		// "java tips" and is then encoded as "java+tips".
		str = str.replaceAll("，|。|？", "");
		String encode = null;
		try {
			encode = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// "360" passes the vendor check above but has no template, so it reaches the final Baidu
		// case.
		if ("BAIDU".equals(vendor)) {
			return String.format(SEARCH_BAIDU, SEARCH_BAIDU_SERVER, encode);
		} else if ("BING".equals(vendor)) {
			return String.format(SEARCH_BING, SEARCH_BING_SERVER, encode);
		} else if ("GOOGLE".equals(vendor)) {
			return String.format(SEARCH_GOOGLE, SEARCH_GOOGLE_SERVER, encode);
		} else if ("YAHOO".equals(vendor)) {
			return String.format(SEARCH_YAHOO, SEARCH_YAHOO_SERVER, encode);
		} else if ("SOGOU".equals(vendor)) {
			return String.format(SEARCH_SOGOU, SEARCH_SOGOU_SERVER, encode);
		} else if ("SOSO".equals(vendor)) {
			return String.format(SEARCH_SOSO, SEARCH_SOSO_SERVER, encode);
		} else {
			return String.format(SEARCH_BAIDU, SEARCH_BAIDU_SERVER, encode);
		}
	}

	/**
	 * 设置应用操作接口
	 * 
	 * @param operate
	 */
	public void setAppOperator(IAppOperate operate) {
		mAppOperate = operate;
	}

	/**
	 * 设置支持浏览器操作
	 * 
	 * @param support
	 */
	public void setSupportBrowser(boolean support) {
		mSupportBrowser = support;
	}

	/**
	 * 设置视频是否交由界面用浏览器打开
	 * 
	 */
	public void setOpenWithBrowser(boolean openWithBrowser) {
		mOpenWithBrowser = openWithBrowser;
	}
	
	/**
	 * 设置是否支持启动应用功能
	 * @param support
	 */
	public void setSupportApplication(boolean support) {
		mSupportApp = support;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isSupported(BaseInMode mode) {
		boolean mIsSupport = false;
		// The comparison is exact and case-sensitive; a null domain matches nothing because the
		// constant is the receiver.
		for (String element : SUPPORT_MODE_DOMAIN) {
			if (element.equals(mode.domain)) {
				mIsSupport = true;
				break;
			}
		}
		return mIsSupport;
	}

}
