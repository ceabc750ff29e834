/*
 * Callback through which OnlinePVRThread reports a response string or an error.
 */
package cn.gardario.usc;

import cn.gardario.common.util.ErrorUtil;

public interface IOnlinePVRListener {
	public void onResult(String Result);
	public void onError(ErrorUtil error);
}
