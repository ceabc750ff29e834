/*
 * Plays one raw tone at a time: playBeepSound stops and releases any earlier player before
 * creating a new one, and stop releases the player so the next call starts fresh.
 */
package cn.gardario.ishuoshuo.util;

import android.content.Context;
import android.media.MediaPlayer;

import cn.gardario.common.util.LogUtil;

/**
 * Plays the short tones of a talk (start, stop, wait, result). Only one tone plays at a time.
 */
public class BeepPlayer {
	private static final String TAG = "BeepPlayer";
	private Context mContext;
	private MediaPlayer mMediaPlayer = null;

	public BeepPlayer(Context context) {
		mContext = context;
	}

	public void playBeepSound(int rawId, boolean loop, MediaPlayer.OnCompletionListener listener) {
		stop();
		mMediaPlayer = MediaPlayer.create(mContext, rawId);
		// MediaPlayer.create gives null when the resource cannot be prepared; then nothing plays
		// and the listener is never called.
		if (mMediaPlayer == null) {
			LogUtil.e(TAG, "playBeepSound: no player for " + rawId);
			return;
		}
		mMediaPlayer.setLooping(loop);
		if (listener != null) {
			mMediaPlayer.setOnCompletionListener(listener);
		}
		mMediaPlayer.start();
	}

	public void stop() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public void release() {
		stop();
	}
}
