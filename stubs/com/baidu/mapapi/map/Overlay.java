// Stand-in for the Baidu map SDK's Overlay, which cannot be had: something the MapView draws over the map.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {
	protected abstract void draw(Canvas canvas, MapView mapView);
}
