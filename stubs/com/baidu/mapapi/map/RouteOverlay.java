// Stand-in for the Baidu map SDK's RouteOverlay, which cannot be had: draws one route as a line with its
// start and end marked.
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class RouteOverlay extends Overlay {

	private final MapView mMapView;
	private MKRoute mRoute;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RouteOverlay(Activity activity, MapView mapView) {
		mMapView = mapView;
		mPaint.setStrokeWidth(6);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public void setData(MKRoute route) {
		mRoute = route;
		mMapView.invalidate();
	}

	public int getLatSpanE6() {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (GeoPoint p : mRoute.getPoints()) {
			min = Math.min(min, p.getLatitudeE6());
			max = Math.max(max, p.getLatitudeE6());
		}
		return max - min;
	}

	public int getLonSpanE6() {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (GeoPoint p : mRoute.getPoints()) {
			min = Math.min(min, p.getLongitudeE6());
			max = Math.max(max, p.getLongitudeE6());
		}
		return max - min;
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView) {
		if (mRoute == null) {
			return;
		}
		mPaint.setColor(Color.BLUE);
		Point last = null;
		for (GeoPoint p : mRoute.getPoints()) {
			Point pixel = mapView.toPixels(p);
			if (last != null) {
				canvas.drawLine(last.x, last.y, pixel.x, pixel.y, mPaint);
			}
			last = pixel;
		}
		Point start = mapView.toPixels(mRoute.getStart()), end = mapView.toPixels(mRoute.getEnd());
		mPaint.setColor(Color.GREEN);
		canvas.drawCircle(start.x, start.y, 10, mPaint);
		mPaint.setColor(Color.RED);
		canvas.drawCircle(end.x, end.y, 10, mPaint);
	}
}
