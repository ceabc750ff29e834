/*
 * Routes speech-protocol JSON to per-domain dialogue sessions and keeps a single current session.
 * init() reads a JSON array of domain capabilities into online, offline and open-with-UI key
 * lists, then derives module flags from those lists. init() must run before putProtocal, because
 * every support check reads those lists. putProtocal parses the incoming array into input modes
 * and either picks one or builds a multiple-choice session when several are supported;
 * praseBaseinMode then feeds the current session or replaces it through createSession. Sessions
 * report output and their own release through the shared callback, which records each output and
 * forwards it to the listener given at construction.
 */
package cn.gardario.vui.session;

import cn.gardario.common.JsonTool;
import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.SessionPreference;
import cn.gardario.vui.interfaces.IAppOperate;
import cn.gardario.vui.interfaces.IContactOperate;
import cn.gardario.vui.interfaces.ILocationOperate;
import cn.gardario.vui.interfaces.IMemoOperate;
import cn.gardario.vui.interfaces.IMusicOperate;
import cn.gardario.vui.interfaces.IPoiOperate;
import cn.gardario.vui.interfaces.IStockOperate;
import cn.gardario.vui.interfaces.IWeatherOperate;
import cn.gardario.vui.session.logic.ApplicationSession;
import cn.gardario.vui.session.logic.BaseSession;
import cn.gardario.vui.session.logic.CallSession;
import cn.gardario.vui.session.logic.ContactSession;
import cn.gardario.vui.session.logic.ISessionCallback;
import cn.gardario.vui.session.logic.ISessionListener;
import cn.gardario.vui.session.logic.InitSession;
import cn.gardario.vui.session.logic.MessageSession;
import cn.gardario.vui.session.logic.MultipleDomainSession;
import cn.gardario.vui.session.logic.MusicSession;
import cn.gardario.vui.session.logic.PlaceSearchSession;
import cn.gardario.vui.session.logic.PositionSession;
import cn.gardario.vui.session.logic.ReminderSession;
import cn.gardario.vui.session.logic.RouteSession;
import cn.gardario.vui.session.logic.SettingSession;
import cn.gardario.vui.session.logic.StockSession;
import cn.gardario.vui.session.logic.TVSession;
import cn.gardario.vui.session.logic.TalkSession;
import cn.gardario.vui.session.logic.TranslateSession;
import cn.gardario.vui.session.logic.TripSession;
import cn.gardario.vui.session.logic.UnsupportSession;
import cn.gardario.vui.session.logic.WeatherSession;
import cn.gardario.vui.session.logic.WebSession;
import cn.gardario.vui.session.logic.WeiboSession;
import cn.gardario.vui.session.logic.YellowpageSession;
import cn.gardario.vui.session.mode.in.ApplicationMode;
import cn.gardario.vui.session.mode.in.BaseInMode;
import cn.gardario.vui.session.mode.in.CallMode;
import cn.gardario.vui.session.mode.in.ContactMode;
import cn.gardario.vui.session.mode.in.ContactSendMode;
import cn.gardario.vui.session.mode.in.CookMode;
import cn.gardario.vui.session.mode.in.InputContentMode;
import cn.gardario.vui.session.mode.in.KeyMode;
import cn.gardario.vui.session.mode.in.LocalMode;
import cn.gardario.vui.session.mode.in.MaybeSearchMode;
import cn.gardario.vui.session.mode.in.MessageMode;
import cn.gardario.vui.session.mode.in.MusicMode;
import cn.gardario.vui.session.mode.in.NewsNovelMode;
import cn.gardario.vui.session.mode.in.PlaceSearchMode;
import cn.gardario.vui.session.mode.in.PositionMode;
import cn.gardario.vui.session.mode.in.RecognizerMode;
import cn.gardario.vui.session.mode.in.ReminderMode;
import cn.gardario.vui.session.mode.in.RouteMode;
import cn.gardario.vui.session.mode.in.SearchMode;
import cn.gardario.vui.session.mode.in.SettingMode;
import cn.gardario.vui.session.mode.in.StockMode;
import cn.gardario.vui.session.mode.in.TVMode;
import cn.gardario.vui.session.mode.in.TalkMode;
import cn.gardario.vui.session.mode.in.TranslateMode;
import cn.gardario.vui.session.mode.in.TripMode;
import cn.gardario.vui.session.mode.in.UnsupportMode;
import cn.gardario.vui.session.mode.in.VideoMode;
import cn.gardario.vui.session.mode.in.WeatherMode;
import cn.gardario.vui.session.mode.in.WebsiteMode;
import cn.gardario.vui.session.mode.in.WeiboMode;
import cn.gardario.vui.session.mode.in.YellowpageMode;
import cn.gardario.vui.session.mode.out.BaseOutMode;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the dialogue state for one listener. The mode that putProtocal receives decides, case by
 * case, whether the current session in mCurrentSession is kept, fed, released or replaced.
 */
public class SessionCenter {
	public static final String TAG = "SessionCenter";

	public static final String INPUTPROTOCAL_FILE_PATH = "";

	/**
	 * recordHistory appends every protocol string passed to putProtocal here, in arrival order.
	 */
	@SuppressWarnings("unused")
	private ArrayList<String> mInputProtocal = new ArrayList<String>();
	/**
	 * The shared callback's debugOutput appends every answer a session emits here before
	 * forwarding it.
	 */
	private ArrayList<String> mOutputProtocal = new ArrayList<String>();

	/**
	 * The session that receives follow-up modes. It is null before the first input and after a
	 * session calls releaseSession on the shared callback.
	 */
	private BaseSession mCurrentSession = null;

	/**
	 * Support keys are either "domain" or "domain,code", built in init() from entries whose online
	 * or offline field is 1. isSupport matches the exact key, so a plain "CALL" entry does not
	 * cover a CALL request that carries a code.
	 */
	private ArrayList<String> mOnLineSupportSession = new ArrayList<String>();
	private ArrayList<String> mOffLineSupportSession = new ArrayList<String>();
	/**
	 * Filled from entries whose ui_handle is 1. createSession checks the bare domain name against
	 * this list, so an entry that carries a code never matches there.
	 */
	private ArrayList<String> mOpenWithWebSession = new ArrayList<String>();
	/**
	 * Maps module names (contact, location, application, weather, stock, memo) to 1 when any of
	 * their domains is supported online or offline, and to 0 otherwise. The map is filled by
	 * SupportedMoudle.
	 */
	private HashMap<String, Integer> mSupportedModule = new HashMap<String, Integer>();

	/**
	 * Receives every session answer through mListener.debugOutput; a null listener only drops the
	 * forwarding, while recording still happens.
	 */
	private ISessionListener mSessionListener = null;
	private IContactOperate mContactOperate = null;
	private IAppOperate mAppOperate = null;
	private ILocationOperate mLocationOperate;
	private IMemoOperate mMemoOperate = null;
	private IStockOperate mStockOperate;
	private IMusicOperate mMusicOperate;
	private IPoiOperate mPoiOperate;
	private IWeatherOperate mWeatherOperate;

	/**
	 * SessionPreference is initialised here, before any session is built, because putProtocal
	 * reads its SUPPORT_MUTIPLE_SESSION value.
	 */
	public SessionCenter(ISessionListener listener) {
		super();
		SessionPreference.init();
		mSessionListener = listener;
	}

	/**
	 * A null stream leaves every support list empty and skips SupportedMoudle, so isSupport then
	 * rejects every domain. In that state createSession yields only UnsupportSession, and the
	 * application flag that createSession reads is never set.
	 */
	public void init(InputStream is) {
		if (is != null) {
			StringBuilder stringBuilder = new StringBuilder();
			try {
				// The text is decoded as UTF-8. Each line's text is appended without its line
				// break, which is harmless for JSON. Read errors are printed and whatever text was
				// read so far is still parsed.
				InputStreamReader isr = new InputStreamReader(is, "utf-8");
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				while ((line = br.readLine()) != null) {
					stringBuilder.append(line);
				}
				isr.close();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Built-in domains that are always supported
			StringBuilder local = new StringBuilder();
			// Each of these entries has an empty code, so it is keyed by the bare domain name.
			// Each one is marked for both online and offline use, so recognizer, key, local, error
			// and hand-input modes always pass isSupport.
			local.append("[")
					.append("{\"domain\":\"DOMAIN_LOCAL\", \"code\":\"\", \"online\":1, \"offline\":1}")
					.append(",")
					.append("{\"domain\":\"DOMAIN_RECOGNIZER\", \"code\":\"\", \"online\":1, \"offline\":1}")
					.append(",")
					.append("{\"domain\":\"DOMAIN_ERROR\", \"code\":\"\", \"online\":1, \"offline\":1}")
					.append(",")
					.append("{\"domain\":\"DOMAIN_SERVER_ERROR\", \"code\":\"\", \"online\":1, \"offline\":1}")
					.append(",")
					.append("{\"domain\":\"DOMAIN_KEY\", \"code\":\"\", \"online\":1, \"offline\":1}")
					.append(",")
					.append("{\"domain\":\"DOMAIN_HAND_INPUT_CONTENT\", \"code\":\"\", \"online\":1, \"offline\":1}")
					.append("]");
			// The text read from the stream is concatenated with the built-in literal, and the
			// combined string is parsed. With an empty stream, only the built-in entries are
			// parsed.
			JSONArray jsonArray = JsonTool.parseToJSONOArray(stringBuilder
					.append(local).toString());

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = JsonTool.getJSONObject(jsonArray, i);
				String domain = JsonTool.getJsonValue(object, "domain");
				String code = JsonTool.getJsonValue(object, "code");
				int online = JsonTool.getJsonValue(object, "online", 0);
				int offline = JsonTool.getJsonValue(object, "offline", 0);
				// Missing numeric fields default to 0, so an entry with no "online" key is
				// unsupported online, and one with no "ui_handle" key is not opened with UI.
				int open_with_ui = JsonTool.getJsonValue(object, "ui_handle", 0);

				// For example, {"domain":"CALL","code":"","online":1,"offline":0} yields the key
				// "CALL" in the online list only. A non-empty code "x" would yield "CALL,x"
				// instead.
				StringBuilder builder = new StringBuilder();
				builder.append(domain);
				if (code != null && !"".equals(code))
					builder.append(",").append(code);

				if (online == 1) {
					mOnLineSupportSession.add(builder.toString());
				}

				if (offline == 1) {
					mOffLineSupportSession.add(builder.toString());
				}

				if (open_with_ui == 1) {
					mOpenWithWebSession.add(builder.toString());
				}
			}

			// Module flags are derived only after both lists are complete, because each flag looks
			// at both of them.
			SupportedMoudle();
		}
	}

	public void cancel() {

	}

	/**
	 * Entry point for one recognition result: a JSON array of objects, each with a "domain" field.
	 * onLine selects which support list decides whether a domain is handled.
	 */
	public void putProtocal(String protocal, boolean onLine) {
		recordHistory(protocal);

		LogUtil.i(TAG, "the protocal :" + protocal);

		// Items with an empty or missing domain are dropped. An unparseable string yields an empty
		// list, which only logs.
		ArrayList<BaseInMode> modes = getMode(protocal);
		if (modes != null && modes.size() > 0) {
			switch (modes.size()) {
			// With one mode there is no case break: if praseBaseinMode returns false, control
			// reaches the default branch. There the size check is false, so the mode is not
			// handled twice.
			case 1:
				if (praseBaseinMode(modes.get(0), onLine)) {
					return;
				}
			default:
				if (modes.size() > 1) {
					JSONObject jsonObject = new JSONObject();
					JSONArray array = new JSONArray();
					int size = modes.size();
					int lastIndex = -1;
					int supportCount = 0;
					// Only supported modes are collected. Each becomes {domain, onClick}, where
					// onClick is a string holding a one-element JSON array with the mode's
					// original object. lastIndex ends as the position of the last supported mode.
					for (int i = 0; i < size; i++) {
						BaseInMode temp = modes.get(i);
						LogUtil.i(TAG, temp.domain + "," + temp.code);
						if (isSupport(temp.domain, temp.code, onLine)) {
							supportCount++;
							JSONObject obj = new JSONObject();
							putJSONObjectData(obj, "domain", temp.domain);
							JSONArray onClickArray = new JSONArray();
							onClickArray.put(temp.json_object);
							putJSONObjectData(obj, "onClick",
									onClickArray.toString());
							array.put(obj);
							LogUtil.i(TAG, "..." + onClickArray.toString());
							lastIndex = i;
						}
					}

					// With several supported modes, the "MUTIPLE" preference builds a choice
					// session from the collected array. Otherwise the first mode in input order is
					// handled, whether or not it is supported.
					if (supportCount > 1) {
						if ("MUTIPLE"
								.equals(SessionPreference.SUPPORT_MUTIPLE_SESSION)) {

							// The choice session receives the fixed answer string under "answer"
							// and the collected domain array under "result". That data is put in
							// after the listener is attached.
							mCurrentSession = new MultipleDomainSession();
							mCurrentSession.setListener(mListener);

							putJSONObjectData(jsonObject, "answer",
									"\u4E3A\u60A8\u627E\u5230\u591A\u4E2A\u9886\u57DF\u8BF7\u9009\u62E9");

							putJSONObjectData(jsonObject, "result", array);
							((MultipleDomainSession) mCurrentSession)
									.putData(jsonObject);
						} else if (praseBaseinMode(modes.get(0), onLine)) {
							return;
						}
					} else if (supportCount == 1) {
						// Exactly one mode passed isSupport, and lastIndex points at it. For
						// example, with three modes where only the second is supported, lastIndex
						// is 1.
						if (praseBaseinMode(modes.get(lastIndex), onLine)) {
							return;
						}
					} else {
						// With no supported domain, the current session is released and replaced
						// by a talk session, which sends the answer and ends.
						if (mCurrentSession != null) {
							mCurrentSession.release();
							mCurrentSession = null;
						}
						try {
							jsonObject
									.put("answer",
											"\u65e0\u6cd5\u8bc6\u522b\u4f60\u8bf4\u7684\u662f\u4ec0\u4e48\u610f\u601d");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The error talk session receives the fixed answer directly as an output
						// protocol, rather than through putMode.
						mCurrentSession = new TalkSession(TalkSession.ERROR_TYPE);
						mCurrentSession.setListener(mListener);
						// This output marks the end of the session: domain SESSION_END, type
						// TALK_SHOW, and the answer JSON as data.
						BaseOutMode outMode = new BaseOutMode();
						outMode.domain = "SESSION_END";
						outMode.type = "TALK_SHOW";
						outMode.data = jsonObject.toString();
						mCurrentSession.outputProtocal(outMode.toString());
						mCurrentSession.release();
					}

				}
				break;
			}
		} else {
			LogUtil.i(TAG, "DOMAIN_domian: is null");
		}
	}

	/**
	 * Every branch assigns a session, so the result is never null. Unsupported domain/code pairs
	 * give UnsupportSession. Supported domains with no branch of their own, such as the built-in
	 * DOMAIN_LOCAL, fall to a conversation TalkSession.
	 */
	private BaseSession createSession(String domain, String code, boolean onLine) {
		LogUtil.i(TAG, "createSession..." + domain);
		boolean isSupported = isSupport(domain, code, onLine);
		BaseSession session = null;
		if (isSupported) {
			if ("CALL".equals(domain)) {
				session = new CallSession();
				((CallSession) session).setContactOperate(mContactOperate);
			} else if ("SMS".equals(domain) || "CONTACT_SEND".equals(domain)) {
				session = new MessageSession();
				((MessageSession) session).setContactOperate(mContactOperate);
			} else if ("CONTACT".equals(domain)) {
				session = new ContactSession();
				((ContactSession) session).setContactOperate(mContactOperate);
			} else if ("WEIBO".equals(domain)) {
				session = new WeiboSession();
			} else if ("REMINDER".equals(domain)) {
				session = new ReminderSession();
			} else if ("APP".equals(domain)) {
				session = new ApplicationSession();
				((ApplicationSession) session).setAppOperate(mAppOperate);
			} else if ("POSITION".equals(domain)) {
				session = new PositionSession();
				((PositionSession) session)
						.setLocationOperation(mLocationOperate);
			} else if ("ROUTE".equals(domain)){
				session = new RouteSession();
				((RouteSession) session).setLocationOperation(mLocationOperate);
			} else if ("TRAIN".equals(domain) || "FLIGHT".equals(domain)) {
				session = new TripSession();
				((TripSession) session).setLocationOperation(mLocationOperate);
			} else if ("WEATHER".equals(domain)){
				session = new WeatherSession();
				((WeatherSession) session).setLocationOperate(mLocationOperate);
				((WeatherSession) session).setWeatherOperate(mWeatherOperate);
			} else if("TV".equals(domain)) {
				session = new TVSession();
			} else if("MUSIC".equals(domain)){
				session = new MusicSession();
				((MusicSession)session).setMusicOperation(mMusicOperate);
			} else if ("STOCK".equals(domain)){
				session = new StockSession();
				((StockSession)session).setIStockOperate(mStockOperate);
			} else if ("TRANSLATION".equals(domain)){
				session = new TranslateSession();
			} else if("SITEMAP".equals(domain) || "APP_OR_WEBSITE".equals(domain) 
					|| "SEARCH".equals(domain) || "NEWS".equals(domain)
					|| "NOVEL".equals(domain) || "COOKBOOK".equals(domain)
					|| "VIDEO".equals(domain) || "MOVIE".equals(domain)){
				// Web-like domains share one session type. Its flags come from whether a plain
				// "SITEMAP" key is supported in the current mode, whether this domain is listed
				// for UI handling, and the application module flag.
				session = new WebSession();
				((WebSession)session).setAppOperator(mAppOperate);
				boolean supportSitemap = onLine ? mOnLineSupportSession.contains("SITEMAP") : mOffLineSupportSession.contains("SITEMAP");
				((WebSession)session).setSupportBrowser(supportSitemap);
				boolean openWithBrowser = mOpenWithWebSession.contains(domain);
				((WebSession)session).setOpenWithBrowser(openWithBrowser);
				// This reads the flag written by SupportedMoudle, so init() with a non-null stream
				// must have run before a web domain arrives.
				boolean supportApplication = mSupportedModule.get("application") == 1;
				((WebSession)session).setSupportApplication(supportApplication);
			} else if("SETTING".equals(domain)) {
				session = new SettingSession();
			} else if("DIANPING".equals(domain) || "NEARBY_SEARCH".equals(domain)
					|| "INCITY_SEARCH".equals(domain)) {
				session = new PlaceSearchSession();
				((PlaceSearchSession)session).setLocationOperation(mLocationOperate);
				((PlaceSearchSession)session).setPoiOperation(mPoiOperate);
			} else if("YELLOWPAGE".equals(domain)) {
				session = new YellowpageSession();
			} else if ("DOMAIN_ERROR".equals(domain)){
				session = new TalkSession(TalkSession.ERROR_TYPE);
			} else if ("MAYBE_SEARCH".equals(domain)){
				session = new TalkSession(TalkSession.MAYBE_SEARCH_TYPE);
			}else if ("UNKNOWN".equals(domain)){
				session = new TalkSession(TalkSession.UNKNOW_TYPE);
			} else {
				// Reached for supported domains outside the list above, for example
				// DOMAIN_HAND_INPUT_CONTENT or DOMAIN_RECOGNIZER.
				session = new TalkSession(TalkSession.CONVERSION_TYPE);
			}
		} else {
			// The unsupported session is still returned, and praseBaseinMode still attaches the
			// listener to it.
			session = new UnsupportSession();
		}

		return session;
	}

	/**
	 * This callback is shared by every session this class creates. Through it, sessions send
	 * answers outward and clear mCurrentSession when they finish.
	 */
	private ISessionCallback mListener = new ISessionCallback() {

		@Override
		public void debugOutput(String answer) {
			recordResult(answer);
			if (mSessionListener != null) {
				mSessionListener.outputProtocal(answer);
			}
		}

		@Override
		public void releaseSession() {
			// Clearing mCurrentSession lets the next input start a fresh session instead of
			// feeding the finished one.
			mCurrentSession = null;
		}
	};

	/**
	 * The key is "domain,code" when the code is non-empty and the bare domain otherwise. It is
	 * looked up by exact match in the online or offline list; misses are only printed.
	 */
	private boolean isSupport(String domain, String code, boolean onLine) {
		if (onLine) {
			if (code != null && !"".equals(code)) {
				if (!mOnLineSupportSession.contains(domain + "," + code)) {
					System.out.println("can not recognize-------" + domain
							+ "," + code);
				}

				return mOnLineSupportSession.contains(domain + "," + code);
			} else {
				if (!mOnLineSupportSession.contains(domain)) {
					System.out.println("can not recognize-------" + domain);
				}

				return mOnLineSupportSession.contains(domain);
			}
		} else {
			if (code != null && !"".equals(code)) {
				if (!mOffLineSupportSession.contains(domain + "," + code)) {
					System.out.println("can not recognize-------" + domain);
				}

				return mOffLineSupportSession.contains(domain + "," + code);
			} else {
				if (!mOffLineSupportSession.contains(domain)) {
					System.out.println("can not recognize-------" + domain);
				}

				return mOffLineSupportSession.contains(domain);
			}

		}
	}

	/**
	 * Each array item is mapped through the domain-based overload. Items whose domain is missing
	 * or empty return null and are skipped, so the list may be shorter than the array.
	 */
	private ArrayList<BaseInMode> getMode(String content) {
		JSONArray jsonArray = JsonTool.parseToJSONOArray(content);
		ArrayList<BaseInMode> list = new ArrayList<BaseInMode>();
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = JsonTool.getJSONObject(jsonArray, i);
				// A missing domain defaults to "", which the overload rejects.
				BaseInMode temp = getMode(JsonTool.getJsonValue(obj, "domain", ""), obj);
				if (temp != null) {
					list.add(temp);
				}
			}
		}
		return list;
	}

	/**
	 * Every non-empty domain yields a mode: names not matched below become UnsupportMode. Each
	 * mode is initialised from the whole JSON object.
	 */
	private BaseInMode getMode(String domian, JSONObject jsonObj) {
		BaseInMode temp = null;
		if (domian == null || domian.equals("")) {
			return null;
		}
		LogUtil.i(TAG, "getMode domain :" + domian + "  json:"
				+ jsonObj.toString());
		if ("DOMAIN_RECOGNIZER".equals(domian)) {
			temp = new RecognizerMode();
		} else if ("CALL".equals(domian)) {
			temp = new CallMode();
		} else if ("SMS".equals(domian)) {
			temp = new MessageMode();
		} else if ("VIDEO".equals(domian)) {
			temp = new VideoMode();
		} else if ("DOMAIN_LOCAL".equals(domian)) {
			temp = new LocalMode();
		} else if ("CONTACT".equals(domian)) {
			temp = new ContactMode();
		} else if ("WEIBO".equals(domian)) {
			temp = new WeiboMode();
		} else if ("REMINDER".equals(domian)) {
			temp = new ReminderMode();
		} else if ("APP".equals(domian)) {
			temp = new ApplicationMode();
		} else if ("POSITION".equals(domian)) {
			temp = new PositionMode();
		} else if ("ROUTE".equals(domian)) {
			temp = new RouteMode();
		} else if ("TRAIN".equals(domian)) {
			temp = new TripMode("TRAIN");
		} else if ("FLIGHT".equals(domian)) {
			temp = new TripMode("FLIGHT");
		} else if ("WEATHER".equals(domian)) {
			temp = new WeatherMode();
		} else if ("TV".equals(domian)) {
			temp = new TVMode();
		} else if ("MUSIC".equals(domian)){
			temp = new MusicMode();
		} else if ("STOCK".equals(domian)) {
			temp = new StockMode();	
		} else if ("VIDEO".equals(domian) || "MOVIE".equals(domian)){
			// VIDEO is already matched by the earlier branch, so only MOVIE reaches this one.
			temp = new VideoMode();
		} else if ("SEARCH".equals(domian)){
			temp = new SearchMode();
		} else if ("TRANSLATION".equals(domian)){
			temp = new TranslateMode();
		} else if ("SITEMAP".equals(domian) || "APP_OR_WEBSITE".equals(domian)){
			temp = new WebsiteMode();
		} else if ("NEWS".equals(domian) || "NOVEL".equals(domian)){
			temp = new NewsNovelMode();
		} else if ("COOKBOOK".equals(domian)){
			temp = new CookMode();
		} else if ("SETTING".equals(domian)){
			temp = new SettingMode();
		} else if ("NEARBY_SEARCH".equals(domian) || "DIANPING".equals(domian)
				|| "INCITY_SEARCH".equals(domian)){
			temp = new PlaceSearchMode();
		} else if ("DOMAIN_ERROR".equals(domian)){
			temp = new TalkMode(TalkMode.ERROR_MODE);
		} else if ("UNKNOWN".equals(domian)){
			temp = new TalkMode(TalkMode.UNKNOW_MODE);
		} else if ("MAYBE_SEARCH".equals(domian)){
			temp = new MaybeSearchMode();
		} else if ("DOMAIN_KEY".equals(domian)){
			temp = new KeyMode();
		} else if ("YELLOWPAGE".equals(domian)){
			temp = new YellowpageMode();
		} else if("DOMAIN_HAND_INPUT_CONTENT".equals(domian)) {
			temp = new InputContentMode();
		} else if ("CONTACT_SEND".equals(domian)) {
			temp = new ContactSendMode();
		} else {
			// Unrecognised domains still produce a mode, so they take part in the support counting
			// in putProtocal.
			temp = new UnsupportMode();
		}
		if (temp != null) {
			temp.init(jsonObj);
		}
		return temp;
	}

	/**
	 * Appends unconditionally, including protocol strings that later parse to no modes.
	 */
	private void recordHistory(String content) {
		mInputProtocal.add(content);
	}

	/**
	 * Called for each answer before it is forwarded, so the recorded list keeps the order of
	 * outputs.
	 */
	private void recordResult(String output) {
		mOutputProtocal.add(output);
	}

	public void setContactOperate(IContactOperate operate) {
		mContactOperate = operate;
	}

	public void setAppOperate(IAppOperate appOperate) {
		mAppOperate = appOperate;
	}
	
	public void setLocationOperate(ILocationOperate locationOperate){
		mLocationOperate = locationOperate;
	}
	
	public void setMemoOperate(IMemoOperate memoOperate){
		mMemoOperate = memoOperate;
	}
	
	public void setStockOperate(IStockOperate stockOperate){
		mStockOperate = stockOperate;
	}
	
	public void setMusicOperate(IMusicOperate musicOperate){
		mMusicOperate = musicOperate;
	}
	
	public void setPoiOperate(IPoiOperate poiOperate){
		mPoiOperate = poiOperate;
	}
	
	public void setWeatherOperate(IWeatherOperate weatherOperate){
		mWeatherOperate = weatherOperate;
	}

	/**
	 * Returns the internal list itself. Changes made by a caller alter what isSupport accepts.
	 */
	public ArrayList<String> getOnLineSupportSession() {
		return mOnLineSupportSession;
	}

	public ArrayList<String> getOffLineSupportSession() {
		return mOffLineSupportSession;
	}
	/**
	 * Returns the live map. It is empty until init() runs with a non-null stream.
	 */
	public HashMap<String, Integer> getSupportedModule(){
		return mSupportedModule;
	}
	/**
	 * For each module, the flag is 1 if any of its domain constants appears in either support
	 * list, and 0 only when all are absent from both. Both branches write the flag, so all six
	 * keys exist after a call.
	 */
	public void SupportedMoudle(){
		if (!mOnLineSupportSession.contains(SessionPreference.VALUE_DOMIAN_CALL)
				&& !mOnLineSupportSession.contains(SessionPreference.VALUE_DOMIAN_CONTACT_SEND)
				&& !mOnLineSupportSession.contains(SessionPreference.VALUE_DOMIAN_CONTACT_SERRCH)
				&& !mOnLineSupportSession.contains(SessionPreference.VALUE_DOMIAN_SMS_READ)
				&& !mOnLineSupportSession.contains(SessionPreference.VALUE_DOMIAN_SMS_SEND)
				&& !mOffLineSupportSession.contains(SessionPreference.VALUE_DOMIAN_CALL)
				&& !mOffLineSupportSession.contains(SessionPreference.VALUE_DOMIAN_CONTACT_SEND)
				&& !mOffLineSupportSession.contains(SessionPreference.VALUE_DOMIAN_CONTACT_SERRCH)
				&& !mOffLineSupportSession.contains(SessionPreference.VALUE_DOMIAN_SMS_READ)
				&& !mOffLineSupportSession.contains(SessionPreference.VALUE_DOMIAN_SMS_SEND)
				) {
			mSupportedModule.put("contact", 0);
		}else{
			mSupportedModule.put("contact", 1);
		}
		if ( !mOnLineSupportSession.contains(SessionPreference.VALUE_DOMIAN_INCITY_SEARCH)
				&& !mOnLineSupportSession.contains(SessionPreference.VALUE_NEARBY_SEARCH)
				&& !mOnLineSupportSession.contains(SessionPreference.VALUE_POSITION)
				&& !mOnLineSupportSession.contains(SessionPreference.VALUE_ROUTE)
				&& !mOnLineSupportSession.contains(SessionPreference.VALUE_MAYBE_SEARCH)
				&& !mOffLineSupportSession.contains(SessionPreference.VALUE_DOMIAN_INCITY_SEARCH)
				&& !mOffLineSupportSession.contains(SessionPreference.VALUE_NEARBY_SEARCH)
				&& !mOffLineSupportSession.contains(SessionPreference.VALUE_POSITION)
				&& !mOffLineSupportSession.contains(SessionPreference.VALUE_ROUTE)
				&& !mOffLineSupportSession.contains(SessionPreference.VALUE_MAYBE_SEARCH)) {
			mSupportedModule.put("location", 0);
		}else{
			mSupportedModule.put("location", 1);
		}
		if (  !mOnLineSupportSession.contains(SessionPreference.VALUE_DOMIAN_APP_LAUNCH)
				&& !mOnLineSupportSession.contains(SessionPreference.VALUE_DOMIAN_APP_UNINSTALL)
				&& !mOnLineSupportSession.contains(SessionPreference.VALUE_DOMIAN_APP_DOWNLOAD)
				&& !mOffLineSupportSession.contains(SessionPreference.VALUE_DOMIAN_APP_LAUNCH)
				&& !mOffLineSupportSession.contains(SessionPreference.VALUE_DOMIAN_APP_UNINSTALL)
				&& !mOffLineSupportSession.contains(SessionPreference.VALUE_DOMIAN_APP_DOWNLOAD)) {
			mSupportedModule.put("application", 0);
		}else{
			mSupportedModule.put("application", 1);
		}
		if (!mOnLineSupportSession.contains(SessionPreference.VALUE_DOMIAN_WEATHER) 
				&& !mOffLineSupportSession.contains(SessionPreference.VALUE_DOMIAN_WEATHER)) {
			mSupportedModule.put("weather", 0);
		}else{
			mSupportedModule.put("weather", 1);
		}
		if (!mOnLineSupportSession.contains(SessionPreference.VALUE_DOMIAN_STOCK)
				&& !mOffLineSupportSession.contains(SessionPreference.VALUE_DOMIAN_STOCK)) {
			mSupportedModule.put("stock", 0);
		}else{
			mSupportedModule.put("stock", 1);
		}
		// The memo flag follows the reminder domain constant only.
		if( !mOnLineSupportSession.contains(SessionPreference.VALUE_DOMIAN_REMINDER)
				&& !mOffLineSupportSession.contains(SessionPreference.VALUE_DOMIAN_REMINDER)){
			mSupportedModule.put("memo", 0);
		}else {
			mSupportedModule.put("memo", 1);
		}
	}

	// Returns true when the mode was consumed by a fixed session without creating a new one
	private boolean praseBaseinMode(BaseInMode mInMode, boolean onLine) {
		// A current session whose domain name is one of these five is released on any input except
		// DOMAIN_LOCAL. The field still holds it, so the checks below still see a non-null
		// session.
		if (mCurrentSession != null) {
			String sessionName = mCurrentSession.getDomain();
			
			if (("PlaceSearchSession".equals(sessionName)
					|| "PositionSession".equals(sessionName)
					|| "MusicSession".equals(sessionName)
					|| "StockSession".equals(sessionName) || "WeatherSession"
						.equals(sessionName))
					&& !"DOMAIN_LOCAL".equals(mInMode.domain))
				mCurrentSession.release();
		}
		
		// A recognizer result goes to an existing session that accepts it, or starts an
		// InitSession when there is none. If a session exists but rejects it, nothing happens and
		// false is returned.
		if ("DOMAIN_RECOGNIZER".equals(mInMode.domain)) {
			System.out.println("DOMAIN_RECOGNIZER:" + mInMode.toString());
			
			if (mCurrentSession != null && mCurrentSession.isSupported(mInMode)) {
				System.out.println("mCurrentSession domain" + mCurrentSession.getDomain());
				
				mCurrentSession.putMode(mInMode);
				return true;
			} else if (mCurrentSession == null) {
				// InitSession holds the recognizer mode, so that a later domain result can be
				// handed to the session created for it.
				mCurrentSession = new InitSession();
				mCurrentSession.setListener(mListener);
				mCurrentSession.putMode(mInMode);
				return true;
			}
		} else if ("DOMAIN_KEY".equals(mInMode.domain)){
			// The cast relies on getMode mapping DOMAIN_KEY to KeyMode.
			KeyMode mode = (KeyMode) mInMode;
			// Only "back" with a live session acts: the session is released and replaced by a
			// back-key talk session. Every key returns true, so putProtocal goes no further.
			if( mCurrentSession != null && "back".equals(mode.getKeyValue())){
				mCurrentSession.release();
				mCurrentSession = new TalkSession(TalkSession.BACK_KEY);
				mCurrentSession.setListener(mListener);
				mCurrentSession.putMode(mInMode);
			}
			return true;
		} else {
			LogUtil.e(TAG, "putProtocal DOMAIN_domain:" + mInMode.domain);
			if ("DOMAIN_LOCAL".equals(mInMode.domain)) {
				LocalMode mode = (LocalMode) mInMode;
				// A CONFIRM type carries a confirm value. "cancel" always releases and replaces the current session.
				// "ok", "send" and any other value start a talk session only when there is no
				// session or only an InitSession; otherwise the mode goes on to the generic
				// handling below.
				if (mode.getType() == LocalMode.CONFIRM) {
					if (mode.getConfirmValue().equals("cancel")) {
						if (mCurrentSession != null) mCurrentSession.release();
						mCurrentSession = new TalkSession(TalkSession.CANCEL_TYPE);
						mCurrentSession.setListener(mListener);
						mCurrentSession.putMode(mInMode);
						return true;
					} else if (mCurrentSession == null
							|| mCurrentSession instanceof InitSession) {
						if (mode.getConfirmValue().equals("ok")) {
							mCurrentSession = new TalkSession(TalkSession.OK_TYPE);
						} else if (mode.getConfirmValue().equals("send")) {
							LogUtil.e(TAG,
									"putProtocal DOMAIN_domian --SEND_TYPE");
							mCurrentSession = new TalkSession(TalkSession.SEND_TYPE);
						} else {
							LogUtil.i(TAG, ".TalkSession local..");
							mCurrentSession = new TalkSession(TalkSession.lOCAL_TYPE);
						}
						mCurrentSession.setListener(mListener);
						mCurrentSession.putMode(mInMode);
						return true;
					}
				} else {
					// A non-confirm local mode starts a local talk session only when nothing but
					// an InitSession or no session is current; otherwise it continues to the
					// generic handling below.
					if (mCurrentSession == null
							|| mCurrentSession instanceof InitSession) {
						mCurrentSession = new TalkSession(TalkSession.lOCAL_TYPE);
						mCurrentSession.setListener(mListener);
						mCurrentSession.putMode(mInMode);
						return true;
					}
				}

			}
			// An error mode always releases and replaces the current session, whatever it is.
			if ("DOMAIN_ERROR".equals(mInMode.domain)) {
				if (mCurrentSession != null)
					mCurrentSession.release();
				mCurrentSession = new TalkSession(TalkSession.ERROR_TYPE);
				mCurrentSession.setListener(mListener);
				mCurrentSession.putMode(mInMode);
				return true;
			}

			// A recognizer mode held by an InitSession, saved so that it can be replayed into the
			// session created below.
			BaseInMode mMode = null;

			if (mCurrentSession != null) {
				// A session whose domain is DOMAIN_RECOGNIZER is assumed to be the InitSession
				// created above, so the cast depends on that pairing.
				if ("DOMAIN_RECOGNIZER".equals(mCurrentSession.getDomain())) {
					mMode = ((InitSession) mCurrentSession).getMode();
				}

				// Only these continuation domains can be absorbed by the current session. Any
				// other domain always leads to a new session below.
				if ("UNKNOWN".equals(mInMode.domain)
						|| "DOMAIN_LOCAL".equals(mInMode.domain)
						|| "MAYBE_SEARCH".equals(mInMode.domain)
						|| "DOMAIN_HAND_INPUT_CONTENT".equals(mInMode.domain)) {
					if (mCurrentSession.isSupported(mInMode)) {
						mCurrentSession.putMode(mInMode);
						return true;
					} else {
						LogUtil.e(TAG, "the Session unsupport mode");
					}
				} else {
					LogUtil.e(TAG, "the Session unknow domain");
				}
			}
			System.out.println(mInMode.domain + " -- " + mInMode.code + "  "
					+ (mCurrentSession == null));
			// The new session replaces the current one in the field.
			mCurrentSession = createSession(mInMode.domain, mInMode.code,
					onLine);
			if (mCurrentSession != null) {
				mCurrentSession.setListener(mListener);
				// Hand the pending recognizer result over to the new session first
				if (mMode != null) {
					// The saved recognizer mode goes in before the new input, so the session sees
					// them in the order they arrived.
					if (mCurrentSession.isSupported(mMode)) {
						mCurrentSession.putMode(mMode);
					}
				}
				if (mCurrentSession != null
						&& mCurrentSession.isSupported(mInMode)) {
					mCurrentSession.putMode(mInMode);
				}
			}
		}
		// False also covers the case where a new session was created. putProtocal takes false as
		// "not finished here", and for one mode or a single supported mode it then stops.
		return false;
	}
	/**
	 * Wraps JSONObject.put. On a JSONException, the stack trace is printed and the key is left
	 * out, instead of the exception being passed to the caller.
	 */
	private void putJSONObjectData(JSONObject jsonObject, String key,Object data){
		try {
			jsonObject.put(key, data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
