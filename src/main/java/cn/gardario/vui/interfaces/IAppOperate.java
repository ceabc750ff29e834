/*
 * App query contract: a name search returns a list of AppInfo matches.
 */
package cn.gardario.vui.interfaces;

import cn.gardario.vui.modes.AppInfo;

import java.util.ArrayList;

public interface IAppOperate extends IBaseOperate {
    public ArrayList<AppInfo> searchAppsByName(String name);
}
