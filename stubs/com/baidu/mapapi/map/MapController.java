// Stand-in for the Baidu map SDK's MapController, which cannot be had: holds the MapView's centre and the
// span of latitude / longitude it shows.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private final MapView mMapView;
	private GeoPoint mCenter = new GeoPoint(39915000, 116404000);
	private int mZoom = 12;
	private int mLatSpanE6, mLonSpanE6;
	private boolean mClickEnabled;

	MapController(MapView mapView) {
		mMapView = mapView;
		setZoom(mZoom);
	}

	/** Each zoom level halves the span; level 12 shows about a third of a degree. */
	public int setZoom(int zoom) {
		mZoom = Math.max(3, Math.min(19, zoom));
		mLatSpanE6 = mLonSpanE6 = (int) (360E6 / (1 << mZoom));
		mMapView.invalidate();
		return mZoom;
	}

	public void enableClick(boolean enable) {
		mClickEnabled = enable;
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mLatSpanE6 = Math.max(1, latSpanE6);
		mLonSpanE6 = Math.max(1, lonSpanE6);
		mMapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		mCenter = point;
		mMapView.invalidate();
	}

	GeoPoint getCenter() {
		return mCenter;
	}

	int getZoom() {
		return mZoom;
	}

	int getLatSpanE6() {
		return mLatSpanE6;
	}

	int getLonSpanE6() {
		return mLonSpanE6;
	}
}
