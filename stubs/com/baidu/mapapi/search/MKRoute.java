// Stand-in for the Baidu map SDK's MKRoute, which cannot be had: one route as a line of points from start to end.
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoute {

	private final List<GeoPoint> mPoints = new ArrayList<GeoPoint>();
	private int mDistance;

	MKRoute(List<GeoPoint> points) {
		mPoints.addAll(points);
		for (int i = 1; i < points.size(); i++) {
			mDistance += distance(points.get(i - 1), points.get(i));
		}
	}

	public GeoPoint getStart() {
		return mPoints.get(0);
	}

	public GeoPoint getEnd() {
		return mPoints.get(mPoints.size() - 1);
	}

	/** Length in metres. */
	public int getDistance() {
		return mDistance;
	}

	public List<GeoPoint> getPoints() {
		return mPoints;
	}

	/** Great-circle distance in metres. */
	static int distance(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1E6), lat2 = Math.toRadians(b.getLatitudeE6() / 1E6);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1E6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (int) (2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))));
	}
}
