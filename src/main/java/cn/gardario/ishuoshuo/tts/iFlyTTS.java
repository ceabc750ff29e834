/*
 * Wraps the platform TextToSpeech behind ITTSControl. Until onInit reports, play keeps its text in
 * mPending; success speaks it and failure ends it. Every play, stop and cancel first bumps
 * mUtterance, and each spoken text is tagged with that number as its utterance id, so deliver
 * drops the begin and end events of anything stopped since. After releaseTTSEngine the state stays
 * failed, and every play ends at once.
 */
package cn.gardario.ishuoshuo.tts;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

import cn.gardario.common.util.LogUtil;
import cn.gardario.tts.offline.TTSPlayerListener;
import cn.gardario.tts.offline.basic.ITTSControl;

/**
 * 默认TTS引擎(类型0)
 * 
 * Hands the text to the system's TextToSpeech. Begin, end and cancel are posted to the main
 * thread and reach the listener set at delivery time; a failed utterance ends like a finished one.
 * */
public class iFlyTTS implements ITTSControl {
	private static final String TAG = "iFlyTTS";
	private static final int STATE_INIT = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_FAILED = 2;
	private static final int EVENT_BEGIN = 1;
	private static final int EVENT_END = 3;
	private static final int EVENT_CANCEL = 4;

	private TextToSpeech mTts;
	/**
	 * Moves from STATE_INIT to READY or FAILED once, in onEngineInit; releaseTTSEngine forces
	 * FAILED.
	 */
	private int mState = STATE_INIT;
	// text played before the engine was ready
	private String mPending;
	// id of the current utterance; events of older ones are dropped
	private int mUtterance = 0;
	private TTSPlayerListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebug = false;
	private int mStreamType = AudioManager.STREAM_MUSIC;

	@Override
	public void initTTSEngine(Context context, String rootpath) {
		mTts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				onEngineInit(status);
			}
		});
		// Set right after creation so that the first utterance, even one spoken from onEngineInit,
		// reports its progress.
		mTts.setOnUtteranceProgressListener(mProgressListener);
	}

	private synchronized void onEngineInit(int status) {
		LogUtil.d(TAG, "onInit " + status);
		if (status == TextToSpeech.SUCCESS) {
			mTts.setLanguage(Locale.CHINA);
			mState = STATE_READY;
			if (mPending != null) {
				speak(mPending);
			}
		} else {
			LogUtil.e(TAG, "TextToSpeech init error " + status);
			mState = STATE_FAILED;
			if (mPending != null) {
				// The waiting caller still gets an end event, tagged with the current id so that
				// deliver does not drop it.
				post(EVENT_END, String.valueOf(mUtterance));
			}
		}
		mPending = null;
	}

	@Override
	public synchronized void play(String word) {
		// stop bumps the id first, so events still queued from the previous text no longer match
		// and are dropped.
		stop();
		if (mState == STATE_READY) {
			speak(word);
		} else if (mState == STATE_INIT) {
			mPending = word;
		} else {
			// A failed or released engine plays nothing but still ends, so callers waiting for
			// onPlayEnd go on.
			post(EVENT_END, String.valueOf(mUtterance));
		}
	}

	private void speak(String word) {
		Bundle params = new Bundle();
		params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, mStreamType);
		String id = String.valueOf(mUtterance);
		// QUEUE_FLUSH drops whatever the engine still had queued; an error return ends the
		// utterance at once.
		if (mTts.speak(word, TextToSpeech.QUEUE_FLUSH, params, id) != TextToSpeech.SUCCESS) {
			LogUtil.e(TAG, "speak error");
			post(EVENT_END, id);
		}
	}

	@Override
	public synchronized void cancel() {
		stop();
		// reported even when nothing was playing
		post(EVENT_CANCEL, null);
	}

	@Override
	public synchronized void stop() {
		// Text spoken as id "4" and then stopped leaves mUtterance at 5, so a late onDone("4") is
		// ignored.
		mUtterance++;
		mPending = null;
		if (mTts != null) {
			mTts.stop();
		}
	}

	@Override
	public void pause() {
		// not supported
	}

	@Override
	public synchronized void releaseTTSEngine() {
		stop();
		if (mTts != null) {
			mTts.shutdown();
			mTts = null;
		}
		// FAILED makes later play calls post an end instead of reaching the engine, which is now
		// null.
		mState = STATE_FAILED;
	}

	@Override
	public int getTTSType() {
		return 0;
	}

	@Override
	public boolean isDebug() {
		return mDebug;
	}

	@Override
	public void setDebug(boolean debug) {
		mDebug = debug;
	}

	@Override
	public void setDebugDir(String dir) {
		// no debug output
	}

	@Override
	public void setTTSListener(TTSPlayerListener listener) {
		mListener = listener;
	}

	@Override
	public void setType(int type) {
		// one voice only; the type stays 0
	}

	@Override
	public void setStreamType(int type) {
		mStreamType = type;
	}

	/**
	 * Posts an event of utterance id (null: of none) to the main thread.
	 */
	private void post(final int event, final String id) {
		// Every listener call runs on the main looper, whatever thread sent the event.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				deliver(event, id);
			}
		});
	}

	private void deliver(int event, String id) {
		TTSPlayerListener listener;
		synchronized (this) {
			// The id check and the listener read happen under the lock, but the listener is called
			// outside it, so it can call play or stop without holding this object.
			if (id != null && !id.equals(String.valueOf(mUtterance))) {
				return;
			}
			listener = mListener;
		}
		if (listener == null) {
			return;
		}
		switch (event) {
		case EVENT_BEGIN:
			listener.onPlayBegin();
			break;
		case EVENT_END:
			listener.onPlayEnd();
			break;
		case EVENT_CANCEL:
			listener.onCancel();
			break;
		}
	}

	private UtteranceProgressListener mProgressListener = new UtteranceProgressListener() {
		@Override
		public void onStart(String utteranceId) {
			post(EVENT_BEGIN, utteranceId);
		}

		@Override
		public void onDone(String utteranceId) {
			post(EVENT_END, utteranceId);
		}

		@Override
		public void onError(String utteranceId) {
			LogUtil.e(TAG, "utterance error " + utteranceId);
			// An error ends the utterance just like onDone, so listeners see no separate error
			// event.
			post(EVENT_END, utteranceId);
		}
	};
}
