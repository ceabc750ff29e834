package cn.gardario.vui.custom;

import cn.gardario.vui.interfaces.IPoiListener;

/**
 * Hook set through VoiceAssistant: replaces the built-in place search in a city.
 */
public interface IPoiSearchByKeyListener {
	public void searchPoiByKey(String city, String keyword, String kind, String method, int limit, int radius, IPoiListener l);
}
