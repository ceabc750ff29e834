/*
 * Shows memo reminders that have gone off, one dialog at a time. It wakes the screen, disables the
 * keyguard, plays the default alarm ringtone and vibrates. Ids are queued through the static push
 * method. showDialog takes the next id, loads that memo and shows its title, or finishes the
 * activity when the queue is empty. A dismiss or a pause stops the sound and vibration, marks the
 * current memo as gone off and moves on to the next id. onDestroy puts an unmarked memo back at
 * the head of the queue.
 */
package cn.gardario.ishuoshuo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;

import cn.gardario.common.util.LogUtil;
import cn.gardario.vui.assistant.IDataControl;
import cn.gardario.vui.modes.MemoInfo;

import java.util.LinkedList;

public class ReminderGoOffActivity extends Activity implements DialogInterface.OnDismissListener {
	
	public static final String TAG = "ReminderGoOffActivity";
	
	private static final long WAKE_LOCK_TIME = 5000;
	/**
	 * Vibrator timings in milliseconds: wait 50, vibrate 200, pause 100, vibrate 400, pause 100,
	 * vibrate 1500.
	 */
	private static final long VIBRATOR_PATTERN[] = {50, 200, 100, 400, 100, 1500};
	
	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;
	private Vibrator mVibrator;
	private Ringtone mRingtone;
	private AlertDialog mDialog;
	private KeyguardManager mKeyguardManager = null;
	private KeyguardManager.KeyguardLock mKeyguardLock = null;
	
	private MemoInfo mMemoInfo;
	
	private IDataControl mDataControl = null;
	
	/**
	 * Static, so queued ids outlive any single instance of this activity; every access locks on
	 * the list itself.
	 */
	private static LinkedList<Integer> mReminderList = new LinkedList<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LogUtil.d(TAG, "onCreate");
		
		mPowerManager = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
		mKeyguardManager = (KeyguardManager)this.getSystemService(Context.KEYGUARD_SERVICE);
		mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
        		PowerManager.ACQUIRE_CAUSES_WAKEUP, "MemoAlarm");
		mVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		// The timeout lets the wake lock release itself after five seconds without an explicit
		// release call.
		mWakeLock.acquire(WAKE_LOCK_TIME);
		mKeyguardLock = mKeyguardManager.newKeyguardLock("MemoAlarm");
		mKeyguardLock.disableKeyguard();
		mDialog = new AlertDialog.Builder(this)
		.setIcon(R.drawable.ic_memo_alert)
		.setTitle(R.string.memo)
		.create();
		
		mDialog.setOnDismissListener(this);
		// The close button has no handler of its own; closing the dialog still reaches onDismiss
		// through the listener set above.
		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.close), (DialogInterface.OnClickListener)null);
		
		mDataControl = ((MainApplication)getApplication()).getDataControl();
		
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);  
		mRingtone = RingtoneManager.getRingtone(this, alert);
		if(mRingtone != null) {
			// Ringtone and vibration start only here, once per activity instance; later memos
			// shown by the same instance appear without them.
			mRingtone.play();
		}
		// The -1 repeat index plays the pattern once.
		mVibrator.vibrate(VIBRATOR_PATTERN, -1);
		showDialog();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d(TAG, "onResume");
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(mRingtone != null) {
			mRingtone.stop();
		}
		if(mVibrator != null) {
			mVibrator.cancel();
		}
		markMemoGoOff();
		showDialog();
	}
	
	public static void push(int id) {
		// Id 0 is ignored and never queued.
		if (id != 0) {
			synchronized (mReminderList) {
				mReminderList.add(id);
			}
		}
	}
	
	private static Integer poll() {
		synchronized(mReminderList) {
			// Returns null when the queue is empty, which showDialog treats as the end of the
			// work.
			return mReminderList.poll();
		}
	}
	
	/**
	 * Marks the shown memo once, whichever of dismiss or pause comes first.
	 */
	private void markMemoGoOff() {
		if (mMemoInfo != null) {
			mDataControl.markMemoGoOff(mMemoInfo.id);
			mMemoInfo = null;
		}
	}
	
	private void showDialog() {
		Integer id = poll();
		if (id == null) {
			finish();
		}
		else {
			mMemoInfo = mDataControl.getMemo(id);
			if (mMemoInfo == null) {
				// The memo was deleted after its alarm was set.
				showDialog();
				return;
			}
			mDialog.setMessage(mMemoInfo.title);
			mDialog.show();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mRingtone != null) {
			mRingtone.stop();
		}
		if(mVibrator != null) {
			mVibrator.cancel();
		}
		// The memo shown since the last pause was not seen: it goes back to the head of the queue,
		// which stays for the next start, and its dialog closes with the activity; the lock screen
		// comes back.
		if (mMemoInfo != null) {
			synchronized (mReminderList) {
				mReminderList.addFirst(mMemoInfo.id);
			}
		}
		// The listener is removed first so this dismiss neither marks the memo nor polls another
		// id.
		mDialog.setOnDismissListener(null);
		mDialog.dismiss();
		mKeyguardLock.reenableKeyguard();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(mRingtone != null) {
			mRingtone.stop();
		}
		if(mVibrator != null) {
			mVibrator.cancel();
		}
		// Leaving the screen counts as seeing the memo, which is then marked before the next one
		// is taken.
		markMemoGoOff();
		showDialog();
	}
}
