package cn.gardario.ishuoshuo.service.bt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import cn.gardario.common.util.LogUtil;

/**
 * Turns the headset's hook / play-pause key into a start-talk broadcast, which MainActivity's
 * HeadsetTTSReceiver handles; the key is taken from other media players.
 */
public class MediaHeadsetReceiver extends BroadcastReceiver {
	public static final String TAG = "MediaHeadsetReceiver";
	public static final String ACTION_START_TALK = "com.gardario.ishuoshuo.headset.starttalk";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			return;
		}
		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
			return;
		}
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
			LogUtil.d(TAG, "media button:" + keyCode);
			context.sendBroadcast(new Intent(ACTION_START_TALK));
			if (isOrderedBroadcast()) {
				abortBroadcast();
			}
		}
	}
}
