/*
 * Turns a POSITION request into a location lookup and reports the result. putMode fills an empty
 * city and place with the CURRENT_CITY and CURRENT_LOC markers and emits a waiting message. It
 * then asks the injected ILocationOperate either for the device location or for a search, and both
 * paths answer through the one listener. setLocationOperation has to be called before putMode or
 * release, since both use the operator without a null check.
 */
package cn.gardario.vui.session.logic;

import cn.gardario.vui.interfaces.ILocationListener;
import cn.gardario.vui.interfaces.ILocationOperate;
import cn.gardario.vui.modes.LocationInfo;
import cn.gardario.vui.session.mode.in.BaseInMode;
import cn.gardario.vui.session.mode.in.PositionMode;
import cn.gardario.vui.session.mode.out.BaseOutMode;
import cn.gardario.vui.session.mode.out.TalkOutMode;
import cn.gardario.vui.session.mode.out.WaitingMode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名: PositionSession
 * @功能描述: 定位对话类
 */
public class PositionSession extends BaseSession {
	public static final String TAG = "PositionSession";
	public static final String CITY = "CURRENT_CITY";
	public static final String POSITION = "CURRENT_LOC";
	/**
	 * Shared by both lookup calls. It reads mPos, so it relies on putMode having stored mPos
	 * before the lookup was started.
	 */
	private ILocationListener mLocationListener = new ILocationListener() {
		@Override
		public void onLocationResult(LocationInfo locationInfo) {
			if (locationInfo != null) {
				BaseOutMode outMode = new BaseOutMode();
				outMode.domain = "SESSION_END";
				outMode.origin_type = "POSITION";
				outMode.type = "POSITION_SHOW";
				double lantitude = locationInfo.getLatitude();
				double longtitude = locationInfo.getLongitude();
				int radius = 0;
				// The city in the answer comes from the lookup result, not from the requested
				// mCity.
				String city = locationInfo.getCity();
				outMode.data = setDataWithCityWithPos(lantitude, longtitude,
						radius, mPos, city);
				outputProtocal(outMode.toString());
				// loction success , end session
			} else {
				BaseOutMode talkMode = TalkOutMode.showTalkMessage("POSITION",
						"没有帮你定位到具体位置");
				outputProtocal(talkMode.toString());
				release();
			}
		}
	};

	private static final String[] POSITION_SUPPORT_DOMIAN = { "POSITION",
			"DOMAIN_LOCAL", "UNKNOWN" };
	private ILocationOperate mLocationOperate;
	private String mCity;
	private String mPos;

	public void setLocationOperation(ILocationOperate imp) {
		mLocationOperate = imp;
	}

	/**
	 * Only the POSITION domain does anything here; DOMAIN_LOCAL and UNKNOWN are accepted by
	 * isSupported but ignored.
	 */
	@Override
	public void putMode(BaseInMode inMode) {
		if ("POSITION".equals(inMode.domain)) {
			PositionMode posMode = (PositionMode) inMode;
			mCity = posMode.city;
			mPos = posMode.pos;
			// Null or empty values become the markers, so an empty pos always leads to
			// getCurrentLocation below.
			if (mCity == null || mCity.equals("")) {
				mCity = CITY;
			}
			if (mPos == null || mPos.equals("")) {
				mPos = POSITION;
			}

			WaitingMode waitingMode = new WaitingMode();
			waitingMode.answer = "正在为您定位";
			waitingMode.origin_type = inMode.domain;
			outputProtocal(waitingMode.toString());
			// The position marker uses the device's current location instead of a search. A named
			// place with no city is searched without a city.
			if (mPos.equals(POSITION)) {

				mLocationOperate.getCurrentLocation(mLocationListener);
			} else {
				mLocationOperate.searchLocation(mLocationListener, mCity.equals(CITY) ? null : mCity, mPos);
			}
		}

	}

	private String setDataWithCityWithPos(double lantitude, double longtitude,
			int radius, String pos, String city) {
		JSONObject response = new JSONObject();
		String translatePos = pos;
		// Example: pos CURRENT_LOC with city "杭州" yields the answer "为您定位到杭州当前位置". A null city or
		// the CITY marker is dropped to "", so only the place is spoken.
		if (POSITION.equals(pos)) {
			translatePos = "当前位置";
		}

		if (city == null || city.equals(CITY)) {
			city = "";
		}
		putJsonObjectData(response, "answer", "为您定位到" + city + translatePos);
		JSONObject result = new JSONObject();
		putJsonObjectData(result, "latitude", String.valueOf(lantitude));
		putJsonObjectData(result, "longtitude", String.valueOf(longtitude));
		putJsonObjectData(result, "position", translatePos);
		putJsonObjectData(result, "city", city);
		putJsonObjectData(response, "result", result);
		return response.toString();
	}

	/**
	 * A failed put is only printed, so that key is left out of the object rather than aborting the
	 * reply.
	 */
	private void putJsonObjectData(JSONObject obj, String key, Object value) {
		try {
			obj.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels any lookup still pending on the operator after the base release.
	 */
	@Override
	public void release() {
		super.release();
		mLocationOperate.cancel();
	}

	@Override
	public String getDomain() {
		return TAG;
	}

	@Override
	public boolean isSupported(BaseInMode inMode) {
		for (String domain : POSITION_SUPPORT_DOMIAN) {
			if (inMode.domain.equals(domain)) {
				return true;
			}
		}
		return false;
	}
}
