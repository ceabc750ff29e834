// Stand-in for the UMeng feedback SDK's UMFeedbackService, which cannot be had. There is no feedback
// server, so there are never new replies to notify of; opening the feedback screen shows a toast
// that says it opened.
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class UMFeedbackService {

	private static NotificationType sNotificationType = null;

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		sNotificationType = type;
	}

	public static void openUmengFeedbackSDK(Context context) {
		Toast.makeText(context, "意见反馈已打开", Toast.LENGTH_SHORT).show();
	}
}
