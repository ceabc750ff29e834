/*
 * Shows a route's start and end (city plus place) with three buttons, one per travel mode. The
 * buttons are found by tag, and all of them share one listener that reads the mode from the tapped
 * view's tag. That listener resolves both cities, refuses a bus route between different cities
 * with a toast, and otherwise starts RouteOverlayActivity with the mode, both coordinates, cities
 * and places as extras.
 */
package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.gardario.ishuoshuo.R;
import cn.gardario.ishuoshuo.baidu.RouteOverlayActivity;

import org.json.JSONObject;

/**
 * Route: result {fromLatitude, fromLongtitude, fromCity, fromPosition, toLatitude, toLongtitude,
 * toCity, toPosition, locatedCity}. The car, bus and foot buttons (tagged with the RouteOverlayActivity mode)
 * open the route on the map.
 */
public class RouteShowSession extends CommBaseSession {
	/**
	 * Each string is both the tag of a button in route_content_view and the mode extra passed on,
	 * so a renamed tag in the layout must be renamed here too.
	 */
	private static final String[] ROUTE_MODES = { "driving", "transit", "walking" };

	/**
	 * One shared listener for all three buttons. It reads the result when tapped, so it always
	 * uses the latest mResultObject.
	 */
	private View.OnClickListener mRouteMethodListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag string set in the layout, one of ROUTE_MODES.
			String mode = (String) v.getTag();
			String fromCity = getJsonValue(mResultObject, "fromCity");
			String toCity = getJsonValue(mResultObject, "toCity");
			// A bus route is searched within one city. An end with no city or the current city is
			// in the located city.
			String located = getJsonValue(mResultObject, "locatedCity");
			// For example, fromCity "当前城市" with locatedCity "X" resolves to "X", and fromCity "Y"
			// stays "Y".
			String from = fromCity.equals("") || fromCity.equals("当前城市") ? located : fromCity;
			String to = toCity.equals("") || toCity.equals("当前城市") ? located : toCity;
			// Only the bus mode is checked. Driving and walking go ahead across cities.
			if ("transit".equals(mode) && !from.equals(to)) {
				Toast.makeText(mContext, R.string.bus_route_city_unequal, Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(mContext, RouteOverlayActivity.class);
			intent.putExtra(RouteOverlayActivity.TAG_MODE, mode);
			intent.putExtra(RouteOverlayActivity.TAG_FROM_LAT, getJsonValue(mResultObject, "fromLatitude"));
			intent.putExtra(RouteOverlayActivity.TAG_FROM_LNG, getJsonValue(mResultObject, "fromLongtitude"));
			// The raw fromCity and toCity are passed on, not the resolved from and to used for the
			// check above.
			intent.putExtra(RouteOverlayActivity.TAG_FROM_CITY, fromCity);
			intent.putExtra(RouteOverlayActivity.TAG_FROM_POI, getJsonValue(mResultObject, "fromPosition"));
			intent.putExtra(RouteOverlayActivity.TAG_TO_LAT, getJsonValue(mResultObject, "toLatitude"));
			intent.putExtra(RouteOverlayActivity.TAG_TO_LNG, getJsonValue(mResultObject, "toLongtitude"));
			intent.putExtra(RouteOverlayActivity.TAG_TO_CITY, toCity);
			intent.putExtra(RouteOverlayActivity.TAG_TO_POI, getJsonValue(mResultObject, "toPosition"));
			mContext.startActivity(intent);
		}
	};

	public RouteShowSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
		playTTS(mAnswer);
		// No result means only the answer is spoken, with no route view or buttons.
		if (mResultObject == null) {
			return;
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.route_content_view, null);
		((TextView) view.findViewById(R.id.textViewRouteStartPoi)).setText(getJsonValue(mResultObject, "fromCity")
				+ getJsonValue(mResultObject, "fromPosition"));
		((TextView) view.findViewById(R.id.textViewRouteEndPoi)).setText(getJsonValue(mResultObject, "toCity")
				+ getJsonValue(mResultObject, "toPosition"));
		// Every mode in ROUTE_MODES needs a view with that tag in the layout, because each one
		// gets the listener here.
		for (String mode : ROUTE_MODES) {
			view.findViewWithTag(mode).setOnClickListener(mRouteMethodListener);
		}
		addSessionView(view);
	}
}
