/*
 * Resolves a route request into two coordinates, origin first and destination second, and emits
 * one ROUTE_SHOW payload. putMode fills empty origin fields with the CURRENT_LOC and CURRENT_CITY
 * markers and starts the origin lookup. The shared listener, steered by currentParseType, stores
 * the origin and starts the destination lookup. On the second callback it builds the reply and
 * releases. A null result at either step emits a talk message and releases. setLocationOperation
 * must be called before putMode.
 */
package cn.gardario.vui.session.logic;

import cn.gardario.common.util.LogUtil;
import cn.gardario.vui.interfaces.ILocationListener;
import cn.gardario.vui.interfaces.ILocationOperate;
import cn.gardario.vui.modes.LocationInfo;
import cn.gardario.vui.session.mode.in.BaseInMode;
import cn.gardario.vui.session.mode.in.RouteMode;
import cn.gardario.vui.session.mode.out.BaseOutMode;
import cn.gardario.vui.session.mode.out.TalkOutMode;
import cn.gardario.vui.session.mode.out.WaitingMode;

import org.json.JSONObject;

/**
 * @类名: RouteSession
 * @功能描述: 路线session类
 */
public class RouteSession extends BaseSession {
	public static final String TAG = "RouteSession";
	public static final int PARSE_FROM = 0;
	public static final int PARSE_TO = 1;
	public static final String CURRENT_CITY = "CURRENT_CITY";
	public static final String CURRENT_POI = "CURRENT_LOC";

	private static final String[] ROUTE_SUPPORT_DOMIAN = { "ROUTE",
			"DOMAIN_RECOGNIZER", "DOMAIN_LOCAL", "UNKNOWN" };
	private ILocationOperate mLocationOperate;
	/**
	 * This is -1 until putMode runs, then PARSE_FROM and then PARSE_TO. Callbacks while it is -1
	 * fall to the default case and are ignored.
	 */
	private int currentParseType = -1;
	private double fromLatitude, fromLongtitude;
	private double toLatitude, toLongtitude;

	/**
	 * These are display names sent in the reply. A marker becomes "当前位置" or "当前城市" when the device
	 * location is used, and an unnamed city becomes "" in a search.
	 */
	private String toCity;
	private String fromCity;
	private String fromPoi;
	private String toPoi;
	/**
	 * Kept so the origin callback can read the destination fields.
	 */
	private RouteMode routeMode;
	private ILocationListener mLocationListener = new ILocationListener() {

		@Override
		public void onLocationResult(LocationInfo locationInfo) {
			switch (currentParseType) {
			case PARSE_FROM:
				
				if (locationInfo != null) {
					fromLatitude = locationInfo.getLatitude();
					fromLongtitude = locationInfo.getLongitude();
					
					// Destination defaults are filled only after the origin succeeds, and they are
					// written into routeMode itself.
					if (routeMode.toPoi == null || routeMode.toPoi.equals("")) {
						routeMode.toPoi = CURRENT_POI;
					}
					if (routeMode.toCity == null || routeMode.toCity.equals("")) {
						routeMode.toCity = CURRENT_CITY;
					}
					// Switched before the next lookup is started, so its callback is handled as
					// the destination.
					currentParseType = PARSE_TO;
					
					// Example: toPoi "机场" with an empty toCity is searched as "机场" without a city.
					if (routeMode.toPoi.equals(CURRENT_POI)) {
						if (!routeMode.toPoi.equals(CURRENT_POI)) {
							toPoi = routeMode.toPoi;
						} else {
							toPoi = "当前位置";
						}
						if (!routeMode.toCity.equals(CURRENT_CITY)) {
							toCity = routeMode.toCity;
						} else {
							toCity = "当前城市";
						}
						mLocationOperate.getCurrentLocation(mLocationListener);
					} else {
						toPoi = routeMode.toPoi;
						toCity = routeMode.toCity.equals(CURRENT_CITY) ? "" : routeMode.toCity;
						mLocationOperate.searchLocation(mLocationListener,
								toCity, toPoi);
					}

				} else {
					BaseOutMode talkMode = TalkOutMode.showTalkMessage(
							"ROUTE", "没有帮你定位到具体位置");
					outputProtocal(talkMode.toString());
					release();

				}
				break;
			case PARSE_TO:
				
				if (locationInfo == null) {
					BaseOutMode talkMode = TalkOutMode.showTalkMessage(
							"ROUTE", "没有帮你定位到具体位置");
					outputProtocal(talkMode.toString());
					release();
					break;
				}
				// The origin coordinates were stored by the earlier PARSE_FROM callback, so both
				// ends are present here.
				toLatitude = locationInfo.getLatitude();
				toLongtitude = locationInfo.getLongitude();
				LogUtil.e(TAG, "toLantitude :" + toLatitude
						+ "toLongtitude:" + toLongtitude);
				BaseOutMode outMode = new BaseOutMode();
				outMode.domain = "SESSION_END";
				outMode.type = "ROUTE_SHOW";
				outMode.origin_type = "ROUTE";
				JSONObject routeInfo = new JSONObject();
				putJSONObjectData(routeInfo, "fromLatitude", fromLatitude);
				putJSONObjectData(routeInfo, "fromLongtitude", fromLongtitude);
				putJSONObjectData(routeInfo, "fromCity", fromCity);
				putJSONObjectData(routeInfo, "fromPosition", fromPoi);

				putJSONObjectData(routeInfo, "toLatitude", toLatitude);
				putJSONObjectData(routeInfo, "toLongtitude", toLongtitude);
				putJSONObjectData(routeInfo, "toCity", toCity);
				putJSONObjectData(routeInfo, "toPosition", toPoi);
				// locatedCity is the city of the last GPS fix, or "" when the operator has none.
				LocationInfo located = mLocationOperate.getLastLocationGPS();
				putJSONObjectData(routeInfo, "locatedCity", located == null ? "" : located.getCity());
				JSONObject data = new JSONObject();
				putJSONObjectData(data, "answer", "为您定位到从" + fromPoi + "到"
						+ toPoi + "的路线 ");
				putJSONObjectData(data, "result", routeInfo);
				outMode.data = data.toString();
				outputProtocal(outMode.toString());
				release();
				break;
			default:
				break;
			}

		}
	};

	public void setLocationOperation(ILocationOperate imp) {
		this.mLocationOperate = imp;
	}

	@Override
	public void putMode(BaseInMode inMode) {
		if ("ROUTE".equals(inMode.domain)) {
			routeMode = (RouteMode) inMode;
			if (routeMode.fromPoi == null || routeMode.fromPoi.equals("")) {
				routeMode.fromPoi = CURRENT_POI;
			}
			if (routeMode.fromCity == null || routeMode.fromCity.equals("")) {
				routeMode.fromCity = CURRENT_CITY;
			}
			WaitingMode waitingMode = new WaitingMode();
			waitingMode.answer = "正在帮你定位";
			waitingMode.origin_type = inMode.domain;
			outputProtocal(waitingMode.toString());

			currentParseType = PARSE_FROM;
			// Example: fromPoi "" and fromCity "北京" become CURRENT_LOC and "北京", so the device
			// location is used. fromPoi then shows "当前位置", and fromCity stays "北京" even though it
			// does not steer the lookup.
			if (routeMode.fromPoi.equals(CURRENT_POI)) {

				if (!routeMode.fromPoi.equals(CURRENT_POI)) {

					fromPoi = routeMode.fromPoi;
				} else {

					fromPoi = "当前位置";

				}
				if (!routeMode.fromCity.equals(CURRENT_CITY)) {
					fromCity = routeMode.fromCity;
				} else {
					fromCity = "当前城市";
				}
				mLocationOperate.getCurrentLocation(mLocationListener);

			} else {
				// Example: fromPoi "天安门" with an empty fromCity is searched with city "", and
				// fromCity in the reply is "" as well.
				fromPoi = routeMode.fromPoi;
				fromCity = routeMode.fromCity.equals(CURRENT_CITY) ? "" : routeMode.fromCity;

				mLocationOperate
						.searchLocation(mLocationListener, fromCity, fromPoi);
			}
		}

	}

	/**
	 * DOMAIN_RECOGNIZER, DOMAIN_LOCAL and UNKNOWN are accepted, but putMode ignores them.
	 */
	@Override
	public boolean isSupported(BaseInMode inMode) {
		for (String domain : ROUTE_SUPPORT_DOMIAN) {
			if (inMode.domain.equals(domain)) {
				return true;
			}
		}
		return false;
	}

}
