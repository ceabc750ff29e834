/*
 * Callback passed to ILocationOperate lookups; it receives a single LocationInfo result.
 */
package cn.gardario.vui.interfaces;

import cn.gardario.vui.modes.LocationInfo;

public interface ILocationListener {
    void onLocationResult(LocationInfo location);
}
