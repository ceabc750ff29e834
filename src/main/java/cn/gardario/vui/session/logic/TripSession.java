/*
 * Turns a recognised train or flight request into a web-page result. putMode copies the request
 * fields into the session and replaces a blank origin or destination with the CURRENT_CITY marker.
 * When both endpoints are named, it builds the reply at once; otherwise it sends a waiting message
 * and asks the location service for the current city. The location listener then fills whichever
 * endpoint is still null with the located city and builds the same SESSION_END / WEB_SHOW reply,
 * or a talk message when no location came back. Each reply payload is a JSON object holding an
 * answer text and a result object with a formatted search URL.
 */
package cn.gardario.vui.session.logic;

import cn.gardario.common.DataTool;
import cn.gardario.vui.interfaces.ILocationListener;
import cn.gardario.vui.interfaces.ILocationOperate;
import cn.gardario.vui.modes.LocationInfo;
import cn.gardario.vui.session.mode.in.BaseInMode;
import cn.gardario.vui.session.mode.in.TripMode;
import cn.gardario.vui.session.mode.out.BaseOutMode;
import cn.gardario.vui.session.mode.out.TalkOutMode;
import cn.gardario.vui.session.mode.out.WaitingMode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class TripSession extends BaseSession {

	public static final String TAG = "TrainSession";

	/**
	 * Domains accepted by isSupported; putMode builds output only for TRAIN and FLIGHT, so the
	 * other listed domains are accepted but answered by nothing in this class.
	 */
	private static final String[] SUPPORT_MODE_DOMAIN = new String[] { "TRAIN", "DOMAIN_RECOGNIZER", "DOMAIN_LOCAL", "UNKNOWN", "FLIGHT" };

	/**
	 * Placeholders are origin, destination, start date and the numeric sort code that
	 * getRequestUrl derives from the sort name.
	 */
	private static final String FLIGHT_SINGLEWAY_URL = "http://touch.qunar.com/flightList.jsp?flightType=oneWay&startCity=%1$s&destCity=%2$s&startDate=%3$s&sort=%4$d";

	/**
	 * Round-trip template: origin, destination, start date and back date, with no sort code.
	 */
	private static final String FLIGHT_ROUNDTRIP_URL = "http://touch.qunar.com/h5/flight/flightlist?startCity=%1$s&destCity=%2$s&startDate=%3$s&backDate=%4$s&flightType=roundWay";

	/**
	 * Two placeholders, origin and destination station names.
	 */
	private static final String TRAIN_SINGLEWAY_URL = "http://touch.qunar.com/trainList.jsp?searchType=twoStation&startstation=%1$s&endstation=%2$s";

	/**
	 * Origin city; the location listener overwrites it only while it is still null.
	 */
	private String mCity;

	/**
	 * Destination city; like mCity, the location listener fills it only while it is null.
	 */
	private String mDestination;

	private String mStartTime;

	private String mSort;

	private String mStartDate;

	private ILocationOperate mLocationOperate;

	private String mTicketType;

	/**
	 * A non-null value makes every flight reply use the round-trip URL.
	 */
	private String mBackDate;

	private String mDomainType;

	/**
	 * Reply text shown with the result; for trains a default is built from the city names when it
	 * is null.
	 */
	private String mAnswer;

	/**
	 * Origin type of the talk message sent when location fails; only the TRAIN branch assigns it.
	 */
	private String originType;

	@Override
	public void putMode(BaseInMode mode) {
		super.putMode(mode);
		if ("TRAIN".equals(mode.domain)) {
			TripMode trainMode = (TripMode) mode;
			mDomainType = "TRAIN";
			mStartTime = trainMode.departTime;
			mStartDate = trainMode.departDate;
			mTicketType = trainMode.ticketType;
			mAnswer = trainMode.normalAnswer;
			originType = "TRAIN";
			// Mapping null or empty endpoints to the marker lets the checks below compare against
			// the marker alone.
			if (trainMode.origin == null || trainMode.origin.equals("")) {
				trainMode.origin = "CURRENT_CITY";
			}
			if (trainMode.destination == null || trainMode.destination.equals("")) {
				trainMode.destination = "CURRENT_CITY";
			}
			// Both endpoints are named, so the reply is built and the session released without a
			// location lookup.
			if (!trainMode.destination.equals("CURRENT_CITY") && !trainMode.origin.equals("CURRENT_CITY")) {
				mCity = trainMode.origin;
				mDestination = trainMode.destination;
				originType = "FLIGHT";
				BaseOutMode backMode = new BaseOutMode();
				backMode.domain = "SESSION_END";
				backMode.type = "WEB_SHOW";
				backMode.origin_type = mode.domain;
				if (mAnswer == null) {
					mAnswer = "为您找到从" + mCity + "到" + mDestination + "的" + "火车" + " ";
				}
				backMode.data = createSingleTrip(mCity, mDestination, mAnswer);
				outputProtocal(backMode.toString());
				release();
				return;
			}

			// Only the named endpoint is stored. Example: origin "Beijing" with a blank
			// destination sets mCity, and the listener later sets mDestination to the located
			// city.
			if (!trainMode.origin.equals("CURRENT_CITY")) {
				mCity = trainMode.origin;
			} else if (!trainMode.destination.equals("CURRENT_CITY")) {
				mDestination = trainMode.destination;
			}

			// The waiting message goes out before the asynchronous lookup; mLocationOperate must
			// already be set through setLocationOperation.
			WaitingMode waitingMode = new WaitingMode();
			waitingMode.answer = "正在帮您定位当前位置";
			waitingMode.origin_type = mode.domain;
			outputProtocal(waitingMode.toString());

			// The session ends in mLocListener, not here.
			mLocationOperate.getCurrentLocation(mLocListener);

		} else if ("FLIGHT".equals(mode.domain)) {
			TripMode flightMode = (TripMode) mode;
			mDomainType = "FLIGHT";
			mStartTime = flightMode.departTime;
			mStartDate = flightMode.departDate;
			mTicketType = flightMode.ticketType;
			mAnswer = flightMode.normalAnswer;
			mSort = flightMode.sort;
			// An empty return date leaves mBackDate untouched, so it does not switch the reply to
			// a round trip.
			if (flightMode.returnDate != null && !flightMode.returnDate.equals("")) {
				mBackDate = flightMode.returnDate;
			}
			if (flightMode.origin == null || flightMode.origin.equals("")) {
				flightMode.origin = "CURRENT_CITY";
			}
			if (flightMode.destination == null || flightMode.destination.equals("")) {
				flightMode.destination = "CURRENT_CITY";
			}

			if (flightMode.origin.equals("CURRENT_CITY") || flightMode.destination.equals("CURRENT_CITY")) {
				// Keep the named endpoint, as for trains.
				if (!flightMode.origin.equals("CURRENT_CITY")) {
					mCity = flightMode.origin;
				} else if (!flightMode.destination.equals("CURRENT_CITY")) {
					mDestination = flightMode.destination;
				}
				WaitingMode waitingMode = new WaitingMode();
				waitingMode.answer = "正在帮您定位当前位置";
				waitingMode.origin_type = mode.domain;
				outputProtocal(waitingMode.toString());
				mLocationOperate.getCurrentLocation(mLocListener);
			} else {
				mCity = flightMode.origin;
				mDestination = flightMode.destination;
				BaseOutMode backMode = new BaseOutMode();
				backMode.domain = "SESSION_END";
				backMode.type = "WEB_SHOW";
				backMode.origin_type = mode.domain;
				// The two branches differ only in passing mBackDate or null, which getRequestUrl
				// uses to pick the template.
				if (mBackDate != null) {
					backMode.data = createFlightTrip(mCity, mDestination, mStartDate, mBackDate, mSort, mAnswer);
				} else {
					backMode.data = createFlightTrip(mCity, mDestination, mStartDate, null, mSort, mAnswer);
				}
				outputProtocal(backMode.toString());
				release();
			}
		}
	}

	/**
	 * Encodes both names as UTF-8 for the train URL and returns {"answer": answer, "result":
	 * {"url": url}}; if encoding throws, the codes stay null and the URL holds "null".
	 */
	private String createSingleTrip(String city, String destination, String answer) {
		String cityCode = null;
		String destinationCode = null;
		try {
			cityCode = URLEncoder.encode(city, "utf-8");
			destinationCode = URLEncoder.encode(destination, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		JSONObject object = new JSONObject();
		String url = TRAIN_SINGLEWAY_URL;
		url = String.format(url, cityCode, destinationCode);
		JSONObject result = new JSONObject();
		putJSONData(result, "url", url);
		putJSONData(object, "answer", answer);
		putJSONData(object, "result", result);
		return object.toString();
	}

	/**
	 * Builds the same answer/result JSON shape as createSingleTrip; the URL comes from
	 * getRequestUrl, which encodes the raw names itself.
	 */
	private String createFlightTrip(String cityCode, String destination, String startDate, String backDate, String sort, String aswer) {
		String mcityCode = null;
		String mdestination = null;
		try {
			mcityCode = URLEncoder.encode(cityCode, "utf-8");
			mdestination = URLEncoder.encode(destination, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		JSONObject object = new JSONObject();
		String url = TripSession.getRequestUrl(cityCode, destination, startDate, backDate, sort);
		JSONObject result = new JSONObject();
		putJSONData(result, "url", url);
		putJSONData(object, "answer", aswer);
		putJSONData(object, "result", result);
		return object.toString();
	}

	/**
	 * Encodes origin and destination, maps the sort name to a code and fills a template. Example:
	 * sort "PRICE_DESC" with a null backDate gives the single-way URL with code 3; any non-null
	 * backDate gives the round-trip URL and drops the sort.
	 */
	public static String getRequestUrl(String cityCode, String destination, String startDate, String backDate, String sort) {
		String mCity = null;
		String mDestination = null;
		try {
			mCity = URLEncoder.encode(cityCode, "utf-8");
			mDestination = URLEncoder.encode(destination, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// A null or unrecognised sort keeps code 1, the same as PRICE_ASC.
		int sortCode = 1;
		if ("PRICE_ASC".equals(sort)) {
			sortCode = 1;
		} else if ("PRICE_DESC".equals(sort)) {
			sortCode = 3;
		} else if ("DEPART_TIME_ASC".equals(sort)) {
			sortCode = 2;
		} else if ("DEPART_TIME_DESC".equals(sort)) {
			sortCode = 4;
		}
		String url = FLIGHT_SINGLEWAY_URL;
		if (backDate == null) {
			url = FLIGHT_SINGLEWAY_URL;
			url = String.format(url, mCity, mDestination, startDate, sortCode);
		} else {
			url = FLIGHT_ROUNDTRIP_URL;
			url = String.format(url, mCity, mDestination, startDate, backDate);
		}
		return url;
	}

	private String createTrainData(String origin, String destination, String ticketType) {
		JSONObject obj = new JSONObject();
		String url = TRAIN_SINGLEWAY_URL;
		url = String.format(url, origin, destination);
		putJSONData(obj, "url", url);
		putJSONData(obj, "answer", ticketType);
		return obj.toString();
	}

	private String createFlightData(String origin1, String time, String date, String origin, String city, String ticket) {
		return DataTool.formatString("{\"origin\":\"{0}\" , \"departTime\":\"{1}\" , \"departDate\":\"{2}\" , \"destination\":\"{3}\" , \"ticketType\":\"{4}\", \"tripType\":\"{5}\"}", origin1, time, date, origin, city, ticket);
	}

	private String createRoundFlightData(String origin1, String time, String date, String origin, String city, String ticket, String returnDate) {
		return DataTool.formatString("{\"origin\":\"{0}\" , \"departTime\":\"{1}\" , \"departDate\":\"{2}\" , \"destination\":\"{3}\" , \"ticketType\":\"{4}\", \"tripType\":\"{5}\" , \"returnDate\":\"{6}\"}", origin1, time, date, origin, city, ticket, returnDate);
	}

	/**
	 * Called with the result of getCurrentLocation; every path through it ends with release.
	 */
	private ILocationListener mLocListener = new ILocationListener() {

		@Override
		public void onLocationResult(LocationInfo locationInfo) {
			if (locationInfo != null) {
				String mlocCity = locationInfo.getCity();
				// Endpoints set by putMode win. If both are still null, origin and destination
				// both become the located city.
				if (mCity == null) {
					mCity = mlocCity;
				}
				if (mDestination == null) {
					mDestination = mlocCity;
				}
				// mDomainType was set in putMode before the location request, so it is TRAIN or
				// FLIGHT here.
				if (mDomainType.equals("TRAIN")) {
					BaseOutMode backMode = new BaseOutMode();
					backMode.domain = "SESSION_END";
					backMode.type = "WEB_SHOW";
					backMode.origin_type = "TRAIN";
					if (mAnswer == null) {
						mAnswer = "为您找到从" + mCity + "到" + mDestination + "的" + "火车" + " ";
					}
					backMode.data = createSingleTrip(mCity, mDestination, mAnswer);
					outputProtocal(backMode.toString());
					release();
				} else if (mDomainType.equals("FLIGHT")) {
					BaseOutMode backMode = new BaseOutMode();
					backMode.domain = "SESSION_END";
					backMode.type = "WEB_SHOW";
					backMode.origin_type = "FLIGHT";
					if (mBackDate != null) {
						backMode.data = createFlightTrip(mCity, mDestination, mStartDate, mBackDate, mSort, mAnswer);
					} else {
						backMode.data = createFlightTrip(mCity, mDestination, mStartDate, null, mSort, mAnswer);
					}
					outputProtocal(backMode.toString());
				}
			} else {
				// No location: a talk message replaces the search result.
				BaseOutMode backMode = TalkOutMode.showTalkMessage(originType, "没有帮你定位到具体位置");
				outputProtocal(backMode.toString());
			}
			release();
		}

	};

	public void setLocationOperation(ILocationOperate locationOperation) {
		mLocationOperate = locationOperation;
	}

	@Override
	public boolean isSupported(BaseInMode mode) {
		boolean isSupport = false;
		// Exact, case-sensitive match; mode.domain must be non-null because equals is called on
		// it.
		for (String domain : SUPPORT_MODE_DOMAIN) {
			if (mode.domain.equals(domain)) {
				isSupport = true;
				break;
			}
		}
		return isSupport;
	}

	/**
	 * Logs and swallows JSONException, returning the same object so callers can ignore failures.
	 */
	private JSONObject putJSONData(JSONObject obj, String key, Object data) {
		try {
			obj.put(key, data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
