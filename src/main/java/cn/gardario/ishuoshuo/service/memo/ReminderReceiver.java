/*
 * Takes a memo's alarm, queues its id for ReminderGoOffActivity and opens that screen.
 */
package cn.gardario.ishuoshuo.service.memo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.gardario.common.util.LogUtil;
import cn.gardario.ishuoshuo.ReminderGoOffActivity;

/**
 * Receives a memo's alarm set by ReminderManager, queues the memo and shows the reminder screen.
 */
public class ReminderReceiver extends BroadcastReceiver {
	
	public static final String TAG = "ReminderReceiver";
	
	public static final String EXTRA_MEMO_ID = "memo_id";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// 0 when the extra is missing.
		int id = intent.getIntExtra(EXTRA_MEMO_ID, 0);
		LogUtil.d(TAG, "onReceive id:" + id);
		// Queued before the start so the activity finds the id when it opens.
		ReminderGoOffActivity.push(id);
		Intent i = new Intent(context, ReminderGoOffActivity.class);
		// A receiver's context is not an activity, so a new task is required.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
