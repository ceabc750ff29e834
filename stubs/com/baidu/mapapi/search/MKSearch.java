// Stand-in for the Baidu map SDK's MKSearch, which cannot be had (its route search asks Baidu's servers).
// It computes the route itself between the two points it is given and reports it to the listener on the
// main thread, as the SDK does. A node given without a point cannot be placed, which the SDK reports as
// error 4 (start or end ambiguous).
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {

	static final int ERROR_AMBIGUOUS = 4;

	private MKSearchListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		return listener != null;
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final List<MKRoute> routes = routesBetween(start, end, true);
		mHandler.post(new Runnable() {
			public void run() {
				List<MKRoutePlan> plans = new ArrayList<MKRoutePlan>();
				if (routes != null) {
					plans.add(new MKRoutePlan(routes));
				}
				mListener.onGetDrivingRouteResult(routes == null ? null : new MKDrivingRouteResult(plans),
						routes == null ? ERROR_AMBIGUOUS : 0);
			}
		});
		return 0;
	}

	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		final List<MKRoute> routes = routesBetween(start, end, true);
		mHandler.post(new Runnable() {
			public void run() {
				List<MKTransitRoutePlan> plans = new ArrayList<MKTransitRoutePlan>();
				if (routes != null) {
					plans.add(new MKTransitRoutePlan(routes));
				}
				mListener.onGetTransitRouteResult(routes == null ? null : new MKTransitRouteResult(plans),
						routes == null ? ERROR_AMBIGUOUS : 0);
			}
		});
		return 0;
	}

	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final List<MKRoute> routes = routesBetween(start, end, false);
		mHandler.post(new Runnable() {
			public void run() {
				List<MKRoutePlan> plans = new ArrayList<MKRoutePlan>();
				if (routes != null) {
					plans.add(new MKRoutePlan(routes));
				}
				mListener.onGetWalkingRouteResult(routes == null ? null : new MKWalkingRouteResult(plans),
						routes == null ? ERROR_AMBIGUOUS : 0);
			}
		});
		return 0;
	}

	/**
	 * One route from start to end: a straight line on foot, or along a grid (first east/west, then
	 * north/south) on roads. Null when either node has no point.
	 */
	private static List<MKRoute> routesBetween(MKPlanNode start, MKPlanNode end, boolean onRoads) {
		if (start == null || end == null || start.pt == null || end.pt == null) {
			return null;
		}
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		points.add(start.pt);
		if (onRoads && start.pt.getLatitudeE6() != end.pt.getLatitudeE6()
				&& start.pt.getLongitudeE6() != end.pt.getLongitudeE6()) {
			points.add(new GeoPoint(start.pt.getLatitudeE6(), end.pt.getLongitudeE6()));
		}
		points.add(end.pt);
		return new ArrayList<MKRoute>(Arrays.asList(new MKRoute(points)));
	}
}
