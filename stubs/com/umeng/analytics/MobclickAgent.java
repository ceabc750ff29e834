// Stand-in for the UMeng analytics SDK's MobclickAgent, which cannot be had. Nothing is sent: it counts
// sessions and keeps the events it is given in memory.
package com.umeng.analytics;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class MobclickAgent {

	private static final List<String> sEvents = new ArrayList<String>();
	private static int sResumed = 0;
	private static boolean sDebugMode = false;

	public static void onError(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label) {
		sEvents.add(eventId + ":" + label);
	}

	public static void onResume(Context context) {
		sResumed++;
	}

	public static void onPause(Context context) {
		sResumed--;
	}

	public static void setDebugMode(boolean debug) {
		sDebugMode = debug;
	}
}
