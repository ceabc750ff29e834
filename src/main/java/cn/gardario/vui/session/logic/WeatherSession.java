/*
 * Answers weather requests. putMode shows weather data already carried in the request, searches
 * with a stored default city, or, when there is none, sends a waiting message and locates the
 * user. The listeners chain: the location result calls searchWeather, and the weather listener
 * builds a WEATHER_SHOW reply from the first result element or a TALK_SHOW fallback. Both
 * operations must be set through their setters before putMode runs, since they are called without
 * checks.
 */
package cn.gardario.vui.session.logic;

import cn.gardario.common.JsonTool;
import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.SessionPreference;
import cn.gardario.vui.interfaces.ILocationListener;
import cn.gardario.vui.interfaces.ILocationOperate;
import cn.gardario.vui.interfaces.IWeatherListener;
import cn.gardario.vui.interfaces.IWeatherOperate;
import cn.gardario.vui.modes.LocationInfo;
import cn.gardario.vui.session.mode.in.BaseInMode;
import cn.gardario.vui.session.mode.in.WeatherMode;
import cn.gardario.vui.session.mode.out.BaseOutMode;
import cn.gardario.vui.session.mode.out.WaitingMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherSession extends BaseSession {

	public static final String TAG = "WeatherSession";

	private static final String[] SUPPORT_DOMIAN = new String[] { "WEATHER" };

	private IWeatherOperate mWeatherOP;

	private ILocationOperate mLocationOP;

	private String originType;

	private String date;

	private String city;

	/**
	 * Set only on the location path, so release cancels the pending weather and location
	 * operations.
	 */
	private boolean releaseFlag = false;

	@Override
	public void putMode(BaseInMode mode) {
		super.putMode(mode);
		if ("WEATHER".equals(mode.domain)) {
			WeatherMode weatherMode = (WeatherMode) mode;
			date = weatherMode.mCurrentDate;
			originType = mode.domain;

			LogUtil.e(TAG, ".onWeatherResult...");

			// Only the CURRENT_CITY marker triggers a search; any other city uses the answer and
			// weather data carried in the request itself.
			if ("CURRENT_CITY".equals(weatherMode.mCity)) {
				if (SessionPreference.DEFAULT_CITY != null && !SessionPreference.DEFAULT_CITY.equals("")) {
					// With a stored default city no waiting message is sent and releaseFlag stays
					// false.
					mWeatherOP.searchWeather(SessionPreference.DEFAULT_CITY, date, mWeatherListener);
				} else {
					releaseFlag = true;
					WaitingMode waitingMode = new WaitingMode();
					waitingMode.domain = "SESSION_SHOW";
					waitingMode.answer = "正在为您搜索天气";
					waitingMode.origin_type = originType;
					outputProtocal(waitingMode.toString());
					mLocationOP.getCurrentLocation(mLocationListener);
				}
			} else {
				BaseOutMode backMode = new BaseOutMode();
				originType = mode.domain;
				backMode.origin_type = originType;
				backMode.domain = "SESSION_END";
				backMode.type = "WEATHER_SHOW";
				backMode.data = createWeatherData(weatherMode.mAnswer, weatherMode.mWeatherData);
				outputProtocal(backMode.toString());
				release();
			}
		}
	}

	@Override
	public void release() {
		// The base release runs first; the cancel calls happen only after a location lookup was
		// started.
		super.release();
		if (releaseFlag) {
			mWeatherOP.cancel();
			mLocationOP.cancel();
		}
	}

	@Override
	public String getDomain() {
		// Returns the tag string, not a domain value such as WEATHER.
		return TAG;
	}

	@Override
	public boolean isSupported(BaseInMode mode) {
		boolean isSupport = false;
		for (String domain : SUPPORT_DOMIAN) {
			if (mode.domain.equals(domain)) {
				isSupport = true;
				break;
			}
		}
		return isSupport;
	}

	public void setLocationOperate(ILocationOperate mLocationOP) {
		this.mLocationOP = mLocationOP;
	}

	public void setWeatherOperate(IWeatherOperate mWeatherOP) {
		this.mWeatherOP = mWeatherOP;
	}

	private IWeatherListener mWeatherListener = new IWeatherListener() {

		@Override
		public void onWeatherResult(String weatherResult) {

			LogUtil.e(TAG, ".onWeatherResult...");

			BaseOutMode backMode = new BaseOutMode();
			backMode.domain = "SESSION_END";
			backMode.origin_type = originType;
			// A null result, an empty array or a reply without weather days yields a TALK_SHOW
			// reply. Otherwise only the first array element is used.
			if (weatherResult != null) {
				JSONArray arr = JsonTool.parseToJSONOArray(weatherResult);
				LogUtil.e(TAG, ".onWeatherResult..." + arr.toString());
				if (arr.length() > 0) {
					backMode.type = "WEATHER_SHOW";
					// Only element 0 is read; later elements are ignored.
					JSONObject obj = JsonTool.getJSONObject(arr, 0);
					WeatherMode mode = new WeatherMode();
					mode.init(obj);
					System.out.println(".onWeatherResult..." + mode.mCity + " " + mode.mCityCode);

					String abstractAnswer = "为您查询到" + city + "的天气情况";

					backMode.data = createWeatherData(mode.mCity, mode.mCityCode, date, mode.mAnswer, mode.mWeatherData);
				}
				// backMode.data is null here when the five-argument createWeatherData could not
				// read its first weather day.
				if (arr.length() == 0 || backMode.data == null) {
					backMode.type = "TALK_SHOW";
					String answer = "没有查询到当前的天气情况";
					backMode.data = createTalkData(answer);
				}
			} else {
				backMode.type = "TALK_SHOW";
				String answer = "没有查询到当前的天气情况";
				backMode.data = createTalkData(answer);
			}
			outputProtocal(backMode.toString());
		}

	};

	private ILocationListener mLocationListener = new ILocationListener() {

		@Override
		public void onLocationResult(LocationInfo locationInfo) {
			LogUtil.e(TAG, ".onLocationResult.");
			if (locationInfo != null) {
				// The located city feeds the weather search; the reply comes back through
				// mWeatherListener.
				city = locationInfo.getCity();
				mWeatherOP.searchWeather(city, date, mWeatherListener);
			} else {
				// Without a location the session ends with a prompt to name a city.
				BaseOutMode backMode = new BaseOutMode();
				backMode.origin_type = originType;
				backMode.domain = "SESSION_END";
				backMode.type = "TALK_SHOW";
				backMode.data = talkShow("不能定位出当前城市，请说具体的城市").toString();
				outputProtocal(backMode.toString());
				release();
			}
		}
	};

	private JSONObject talkShow(String answer) {
		JSONObject obj = new JSONObject();
		putJSONObjectData(obj, "answer", answer);
		return obj;
	}

	/**
	 * Returns {"answer": answer, "result": weatherData parsed as a JSON object}.
	 */
	private String createWeatherData(String answer, String weatherData) {
		LogUtil.e(TAG, "createWeatherData.....");
		JSONObject result = new JSONObject();
		putJSONObjectData(result, "answer", answer);
		putJSONObjectData(result, "result", JsonTool.parseToJSONObject(weatherData));
		return result.toString();
	}

	private String createTalkData(String answer) {
		JSONObject obj = new JSONObject();
		putJSONObjectData(obj, "answer", answer);
		return obj.toString();
	}

	/**
	 * Parses weatherData as an array and returns {"answer": answer, "result": first element}. It
	 * returns null when get(0) throws, for example on an empty array, which sends the listener to
	 * its TALK_SHOW fallback.
	 */
	private String createWeatherData(String city, String cityCode, String date, String answer, String weatherData) {
		JSONObject wobj = new JSONObject();
		JSONObject bodyObj = new JSONObject();
		putJSONObjectData(new JSONObject(), "cityCode", cityCode);
		JSONArray arr = JsonTool.parseToJSONOArray(weatherData);
		try {
			wobj = (JSONObject) arr.get(0);
			putJSONObjectData(bodyObj, "answer", answer);
			putJSONObjectData(bodyObj, "result", wobj);
			return bodyObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
