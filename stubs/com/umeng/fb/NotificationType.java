// Stand-in for the UMeng feedback SDK's NotificationType, which cannot be had.
package com.umeng.fb;

public enum NotificationType {
	NotificationBar, AlertDialog
}
