// Stand-in for the UMeng feedback SDK's UMFeedbackService, which cannot be had. There is no feedback
// server, so there are never new replies to notify of and the feedback screen does not open.
package com.umeng.fb;

import android.content.Context;

public class UMFeedbackService {

	private static NotificationType sNotificationType = null;

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		sNotificationType = type;
	}

	public static void openUmengFeedbackSDK(Context context) {
	}
}
