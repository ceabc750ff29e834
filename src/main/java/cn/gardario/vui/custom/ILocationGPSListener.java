package cn.gardario.vui.custom;

import cn.gardario.vui.interfaces.ILocationListener;
import cn.gardario.vui.modes.LocationInfo;

/**
 * Hook set through VoiceAssistant: sees each GPS fix before the caller does and must hand a
 * result on to next.onLocationResult.
 */
public interface ILocationGPSListener {
	public void onLocationGPSResult(LocationInfo location, ILocationListener next);
}
