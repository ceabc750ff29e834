/*
 * Plays a PlayList one track at a time through a MediaPlayer that is rebuilt for every track, and
 * announces each change as an EVENT_MUSIC_* broadcast with DATA_INT_* extras. Clients bind, get
 * the service object through MusicBinder, and call startPlay, pre, next, play (a toggle) and stop.
 * Each track goes through select, then buffering, then play once prepareAsync completes; while it
 * plays, a Handler loop broadcasts the position every second. mPrepared, cleared by releasePlayer,
 * guards each call that needs a prepared player. Completion moves on to the next track, or stops
 * after the last one.
 */
package cn.gardario.ishuoshuo.media;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import cn.gardario.common.util.LogUtil;

/**
 * Plays a PlayList with MediaPlayer and reports each change as an EVENT_MUSIC_* broadcast, which
 * MainActivity turns into the music window and status strip.
 */
public class MusicPlaybackService extends Service {
	public static final String TAG = "MusicPlaybackService";
	public static final String EVENT_MUSIC_ONBUFF = "EVENT_MUSIC_ONBUFF";
	public static final String EVENT_MUSIC_ONPLAY = "EVENT_MUSIC_ONPLAY";
	public static final String EVENT_MUSIC_ONPAUSE = "EVENT_MUSIC_ONPAUSE";
	public static final String EVENT_MUSIC_ONSTOP = "EVENT_MUSIC_ONSTOP";
	public static final String EVENT_MUSIC_ONSELECT = "EVENT_MUSIC_ONSELECT";
	public static final String EVENT_MUSIC_ONERROR = "EVENT_MUSIC_ONERROR";
	public static final String EVENT_MUSIC_ONUPDATE_BUFFER = "EVENT_MUSIC_ONUPDATE_BUFFER";
	public static final String EVENT_MUSIC_ONUPDATE_PROGRESS = "EVENT_MUSIC_ONUPDATE_PROGRESS";
	public static final String DATA_INT_ONSELECT_INDEX = "DATA_INT_ONSELECT_INDEX";
	public static final String DATA_INT_ONERROR_ERRORCODE = "DATA_INT_ONERROR_ERRORCODE";
	public static final String DATA_INT_ONUPDATE_BUFFER_PERCENT = "DATA_INT_ONUPDATE_BUFFER_PERCENT";
	public static final String DATA_INT_ONUPDATE_PROGRESS_TIME = "DATA_INT_ONUPDATE_PROGRESS_TIME";
	public static final String DATA_INT_ONUPDATE_PROGRESS_DURATION = "DATA_INT_ONUPDATE_PROGRESS_DURATION";
	/**
	 * Milliseconds between progress broadcasts.
	 */
	private static final int PROGRESS_INTERVAL = 1000;

	public class MusicBinder extends Binder {
		/**
		 * Works only for clients in the same process, which then call the service directly.
		 */
		public MusicPlaybackService getService() {
			return MusicPlaybackService.this;
		}
	}

	private final IBinder mBinder = new MusicBinder();
	private MediaPlayer mMediaPlayer = null;
	private PlayList mPlayList = null;
	private int mCurrentIndex = 0;
	/**
	 * True only from onPrepared until the next releasePlayer; pause, start, getDuration and
	 * getCurrentPosition are called only while it is set.
	 */
	private boolean mPrepared = false;
	private Handler mHandler = new Handler();

	/**
	 * Broadcasts position and duration, then reposts itself while the track plays. A pause ends
	 * the loop, and onStarted restarts it.
	 */
	private Runnable mProgressRunnable = new Runnable() {

		@Override
		public void run() {
			if (mMediaPlayer != null && mPrepared) {
				Intent intent = new Intent(EVENT_MUSIC_ONUPDATE_PROGRESS);
				intent.putExtra(DATA_INT_ONUPDATE_PROGRESS_TIME, mMediaPlayer.getCurrentPosition());
				intent.putExtra(DATA_INT_ONUPDATE_PROGRESS_DURATION, mMediaPlayer.getDuration());
				sendBroadcast(intent);
				if (mMediaPlayer.isPlaying()) {
					mHandler.postDelayed(this, PROGRESS_INTERVAL);
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		LogUtil.d(TAG, "onDestroy");
		releasePlayer();
		super.onDestroy();
	}

	public boolean isPlaying() {
		return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
	}

	public PlayList getPlayList() {
		return mPlayList;
	}

	/**
	 * Resets the index to 0 but leaves any current player running; startPlay then plays the new
	 * list from its first track.
	 */
	public void setPlayList(PlayList playList) {
		mPlayList = playList;
		mCurrentIndex = 0;
	}

	public Track getCurrentPlayTrack() {
		// Null when there is no list, or when the index is outside the list.
		return mPlayList == null ? null : mPlayList.getTrack(mCurrentIndex);
	}

	/**
	 * Plays the current track of the play list from its start.
	 */
	public void startPlay() {
		playTrack(mCurrentIndex);
	}

	public void setChooseItemToPlay(int index) {
		playTrack(index);
	}

	public void pre() {
		// At the first track this does nothing; it does not wrap to the end.
		if (mPlayList != null && mCurrentIndex > 0) {
			playTrack(mCurrentIndex - 1);
		}
	}

	public void next() {
		// With 3 tracks at index 2, 3 < 3 fails, so next does nothing at the last track.
		if (mPlayList != null && mCurrentIndex + 1 < mPlayList.size()) {
			playTrack(mCurrentIndex + 1);
		}
	}

	/**
	 * Pauses a playing track and resumes a paused one.
	 */
	public void play() {
		// Before preparation there is nothing to toggle, so a press while buffering is ignored.
		if (mMediaPlayer == null || !mPrepared) {
			return;
		}
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			sendBroadcast(new Intent(EVENT_MUSIC_ONPAUSE));
		} else {
			mMediaPlayer.start();
			onStarted();
		}
	}

	public void stop() {
		// EVENT_MUSIC_ONSTOP is sent only when a player existed, so a second stop in a row is
		// silent.
		if (mMediaPlayer != null) {
			releasePlayer();
			sendBroadcast(new Intent(EVENT_MUSIC_ONSTOP));
		}
	}

	private void playTrack(int index) {
		Track track = mPlayList == null ? null : mPlayList.getTrack(index);
		if (track == null) {
			return;
		}
		// The old player is released before the index changes, so its listeners and the progress
		// loop stop before the new track's events begin.
		releasePlayer();
		mCurrentIndex = index;

		Intent select = new Intent(EVENT_MUSIC_ONSELECT);
		select.putExtra(DATA_INT_ONSELECT_INDEX, index);
		sendBroadcast(select);

		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
		mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
		mMediaPlayer.setOnErrorListener(mOnErrorListener);
		mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
		try {
			mMediaPlayer.setDataSource(track.getUrl());
			// Preparation runs in the background. onPrepared starts playback, and the ONBUFF
			// broadcast marks the wait.
			mMediaPlayer.prepareAsync();
			sendBroadcast(new Intent(EVENT_MUSIC_ONBUFF));
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
			// When the source fails, the index already points at the new track, but no player is
			// left and listeners get ONERROR with MEDIA_ERROR_UNKNOWN.
			releasePlayer();
			sendError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
		}
	}

	private void onStarted() {
		sendBroadcast(new Intent(EVENT_MUSIC_ONPLAY));
		// Removing first keeps a single progress loop even when play is toggled quickly.
		mHandler.removeCallbacks(mProgressRunnable);
		mHandler.post(mProgressRunnable);
	}

	private void sendError(int what) {
		Intent intent = new Intent(EVENT_MUSIC_ONERROR);
		intent.putExtra(DATA_INT_ONERROR_ERRORCODE, what);
		sendBroadcast(intent);
	}

	private void releasePlayer() {
		// The loop is removed first so that no queued run touches a released player.
		mHandler.removeCallbacks(mProgressRunnable);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPrepared = false;
	}

	private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			mPrepared = true;
			mp.start();
			onStarted();
		}
	};

	private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Advances like next; after the last track the player is released and ONSTOP is sent.
			if (mPlayList != null && mCurrentIndex + 1 < mPlayList.size()) {
				playTrack(mCurrentIndex + 1);
			} else {
				stop();
			}
		}
	};

	private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			LogUtil.e(TAG, "onError what:" + what + " extra:" + extra);
			releasePlayer();
			sendError(what);
			// Returning true marks the error as handled, so MediaPlayer does not also call the
			// completion listener, which would start the next track.
			return true;
		}
	};

	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// percent is the share of the stream that MediaPlayer reports as buffered, from 0 to
			// 100.
			Intent intent = new Intent(EVENT_MUSIC_ONUPDATE_BUFFER);
			intent.putExtra(DATA_INT_ONUPDATE_BUFFER_PERCENT, percent);
			sendBroadcast(intent);
		}
	};
}
