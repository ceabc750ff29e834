package cn.gardario.common.util;

import android.util.Log;

/**
 * Logging switch for the whole process. Recognizer.setDebug sets DEBUG; d and i print only
 * while it is true, e always prints.
 */
public class LogUtil {

	public static boolean DEBUG = false;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void printStackTrace(Exception e) {
		if (e != null) {
			Log.e("LogUtil", Log.getStackTraceString(e));
		}
	}
}
