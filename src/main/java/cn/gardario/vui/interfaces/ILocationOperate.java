/*
 * Location lookups deliver their results through an ILocationListener rather than a return value,
 * and a cancel method is offered; getLastLocationGPS instead returns a LocationInfo directly.
 */
package cn.gardario.vui.interfaces;

import cn.gardario.vui.modes.LocationInfo;

public interface ILocationOperate extends IBaseOperate {
    public void getCurrentLocation(ILocationListener listener);

    public void searchLocation(ILocationListener listener, String city, String poi);

    public void cancel();

    public LocationInfo getLastLocationGPS();
    
}
