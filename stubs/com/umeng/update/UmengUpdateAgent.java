// Stand-in for the UMeng update SDK's UmengUpdateAgent, which cannot be had. There is no update server:
// a check answers "no update" (status 1) to the listener, posted on the main thread as the SDK answers
// after its request, so a listener set right after update() still hears it.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	static final int STATUS_HAS_UPDATE = 0;
	static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener sListener = null;
	private static boolean sAutoPopup = true;
	private static boolean sOnlyWifi = true;

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sListener != null) {
					sListener.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse());
				}
			}
		});
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		sAutoPopup = autoPopup;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sOnlyWifi = onlyWifi;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
