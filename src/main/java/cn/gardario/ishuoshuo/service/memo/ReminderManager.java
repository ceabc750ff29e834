package cn.gardario.ishuoshuo.service.memo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.gardario.common.util.LogUtil;

/**
 * Sets and cancels the alarm of each memo. One PendingIntent per memo id, so each memo has at
 * most one alarm; it goes to ReminderReceiver when the due time comes.
 */
public class ReminderManager {
	
	public static final String TAG = "ReminderManager";
	
	private Context mContext;
	
	private AlarmManager mAlarmManager;
	
	public ReminderManager(Context context) {
		mContext = context.getApplicationContext();
		mAlarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
	}
	
	public void register(int id, long dueTime) {
		LogUtil.d(TAG, "register id:" + id + ",dueTime:" + dueTime);
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, dueTime, getPendingIntent(id));
	}
	
	public void cancel(int id) {
		LogUtil.d(TAG, "cancel id:" + id);
		PendingIntent pendingIntent = getPendingIntent(id);
		mAlarmManager.cancel(pendingIntent);
		pendingIntent.cancel();
	}
	
	private PendingIntent getPendingIntent(int id) {
		Intent intent = new Intent(mContext, ReminderReceiver.class);
		intent.putExtra(ReminderReceiver.EXTRA_MEMO_ID, id);
		return PendingIntent.getBroadcast(mContext, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
