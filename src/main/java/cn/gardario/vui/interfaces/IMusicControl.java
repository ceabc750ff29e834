/*
 * Music-module controller whose only setup input is a context.
 */
package cn.gardario.vui.interfaces;

import android.content.Context;

public interface IMusicControl extends IBaseControl {
	public void initComonent(Context ctx);
}
