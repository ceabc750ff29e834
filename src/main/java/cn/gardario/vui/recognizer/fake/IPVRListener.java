/*
 * Callback pair a worker uses to hand back either a result string or an error status with its
 * details.
 */
package cn.gardario.vui.recognizer.fake;

import cn.gardario.common.util.ErrorUtil;

public interface IPVRListener {
	public void onResult(String result);
	public void onError(int status, ErrorUtil error);
	
}
