/*
 * Location-module controller whose setup takes a context plus two custom listeners, one for GPS
 * results and one for keyword searches.
 */
package cn.gardario.vui.interfaces;

import android.content.Context;

import cn.gardario.vui.custom.ILocationGPSListener;
import cn.gardario.vui.custom.ILocationSearchByKeyListener;

public interface ILocationControl extends IBaseControl {
	public void initComonent(Context ctx, ILocationGPSListener gpslistener, ILocationSearchByKeyListener keylistener);
}
