// Stand-in for the Baidu map SDK's MapView, which cannot be had (it draws Baidu's map tiles): a plain View
// that draws the overlays it is given, projected around the controller's centre and span.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapView extends View {

	private static final String KEY_LAT = "mapview_center_lat";
	private static final String KEY_LNG = "mapview_center_lng";
	private static final String KEY_ZOOM = "mapview_zoom";

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mController = new MapController(this);
		setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public void refresh() {
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		mOverlays.clear();
	}

	public void onSaveInstanceState(Bundle state) {
		state.putInt(KEY_LAT, mController.getCenter().getLatitudeE6());
		state.putInt(KEY_LNG, mController.getCenter().getLongitudeE6());
		state.putInt(KEY_ZOOM, mController.getZoom());
	}

	public void onRestoreInstanceState(Bundle state) {
		if (state != null && state.containsKey(KEY_ZOOM)) {
			mController.setZoom(state.getInt(KEY_ZOOM));
			mController.animateTo(new GeoPoint(state.getInt(KEY_LAT), state.getInt(KEY_LNG)));
		}
	}

	/** Screen position of a point; the span of the controller fills the view with a 10% margin. */
	Point toPixels(GeoPoint point) {
		GeoPoint center = mController.getCenter();
		float w = getWidth() * 0.9f, h = getHeight() * 0.9f;
		float x = getWidth() / 2f + (point.getLongitudeE6() - center.getLongitudeE6()) * w / mController.getLonSpanE6();
		float y = getHeight() / 2f - (point.getLatitudeE6() - center.getLatitudeE6()) * h / mController.getLatSpanE6();
		return new Point((int) x, (int) y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this);
		}
	}
}
