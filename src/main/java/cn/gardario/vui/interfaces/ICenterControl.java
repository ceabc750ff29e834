/*
 * Central controller that, once given a context, looks up other controllers and operate objects by
 * a module name string.
 */
package cn.gardario.vui.interfaces;

import android.content.Context;

public interface ICenterControl extends IBaseControl {
	public void initComonent(Context ctx);

	public IBaseControl getControl(String moduleName);

	public IBaseOperate getOperate(String moduleName);
}
