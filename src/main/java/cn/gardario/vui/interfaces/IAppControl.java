/*
 * App-module controller contract: set up with a context and database save center, it then returns
 * app names as strings.
 */
package cn.gardario.vui.interfaces;

import android.content.Context;

import cn.gardario.vui.database.operation.DataBaseSaveOperateCenter;

import java.util.ArrayList;

public interface IAppControl extends IBaseControl {
	public void initComonent(Context ctx, DataBaseSaveOperateCenter center);

	public ArrayList<String> getAllAppNames();
}
