package cn.gardario.vui.custom;

import cn.gardario.vui.interfaces.IPoiListener;

/**
 * Hook set through VoiceAssistant: replaces the built-in place search around a position.
 */
public interface IPoiSearchByGPSListener {
	public void searchPoiByGps(String lat, String lng, String kind, String method, int limit, int radius, IPoiListener l);
}
