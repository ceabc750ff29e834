/*
 * Logs recognizer messages through LogUtil under one tag, "asr".
 */
package cn.gardario.asr;

import cn.gardario.common.util.LogUtil;

class Log2 {
	private static final String TAG = "asr";

	static void info(String msg) {
		LogUtil.i(TAG, msg);
	}

	static void error(String msg) {
		LogUtil.e(TAG, msg);
	}
}
