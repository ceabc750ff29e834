/*
 * Contact-module controller: initialized with a context and a database save center, it supplies
 * contact names as an ArrayList of strings.
 */
package cn.gardario.vui.interfaces;

import android.content.Context;

import cn.gardario.vui.database.operation.DataBaseSaveOperateCenter;

import java.util.ArrayList;

public interface IContactControl extends IBaseControl {
	public void initComonent(Context ctx, DataBaseSaveOperateCenter center);

	public ArrayList<String> getAllContactNames();
}
