package cn.gardario.vui.custom;

import cn.gardario.vui.interfaces.ILocationListener;

/**
 * Hook set through VoiceAssistant: replaces the built-in search of a place by city and name.
 */
public interface ILocationSearchByKeyListener {
	public void onSearchResultBy(String city, String poi, ILocationListener l);
}
