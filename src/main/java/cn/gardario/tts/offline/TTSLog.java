/*
 * Logs through android.util.Log, under the tag USC_OFFLINE_TTS unless a tag is given, gated by
 * three static switches. Only error output is on by default; debug and warn follow infoLogEnabled,
 * and verbose has its own switch.
 */
package cn.gardario.tts.offline;

import android.util.Log;

public class TTSLog {
	public static final String TAG = "USC_OFFLINE_TTS";

	/**
	 * Plain static fields read on each call, so a change applies from the next message.
	 */
	public static boolean infoLogEnabled = false;
	public static boolean verboseLogEnabled = false;
	public static boolean errorLogEnabled = true;

	/**
	 * Prints the stack trace to standard error rather than to Log when errorLogEnabled is set.
	 */
	public static void logException(Exception e) {
		if (errorLogEnabled) {
			e.printStackTrace();
		}
	}

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (infoLogEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (errorLogEnabled) {
            Log.e(tag, message, throwable);
        }
    }

	public static void error(String msg, Throwable throwable) {
		error(TAG, msg, throwable);
	}

	public static void debug(String msg) {
		debug(TAG, msg);
	}
	
	public static void debug(String tag, String msg) {
		if (infoLogEnabled) {
			Log.d(tag, msg);
		}
	}
	
	public static void verbose(String msg) {
		verbose(TAG, msg);
	}
	
	public static void verbose(String tag, String msg) {
		if (verboseLogEnabled) {
			Log.v(tag, msg);
		}
	}

	public static void error(String msg) {
		error(TAG, msg);
	}
	
	public static void error(String tag, String msg) {
		if (errorLogEnabled) {
			Log.e(tag, msg);
		}
	}
	
	public static void warn(String tag, String msg) {
		if (infoLogEnabled) {
			Log.w(tag, msg);
		}
	}
}
