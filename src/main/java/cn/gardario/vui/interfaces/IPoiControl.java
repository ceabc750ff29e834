/*
 * POI-module controller set up with a context and two custom listeners, one for GPS-based searches
 * and one for keyword searches.
 */
package cn.gardario.vui.interfaces;

import android.content.Context;

import cn.gardario.vui.custom.IPoiSearchByGPSListener;
import cn.gardario.vui.custom.IPoiSearchByKeyListener;

public interface IPoiControl extends IBaseControl {
	public void initComonent(Context ctx, IPoiSearchByGPSListener gpsListener, IPoiSearchByKeyListener keyListener);
}
