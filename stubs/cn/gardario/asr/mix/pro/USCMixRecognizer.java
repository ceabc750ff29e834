/*
 * Stand-in for the vendor's mixed online/offline speech recognition SDK (cn.gardario.asr.mix.pro),
 * written from its callers in cn.gardario.usc.Recognizer. Option 1 picks the path: 0 mixed,
 * 1 online, 2 offline. One microphone: online and mixed sessions record through the app's own
 * online recognizer (cn.gardario.pro.USCRecognizer, which talks to the speech server); offline
 * sessions record through the offline stand-in. In a mixed session the offline grammar match runs
 * when recording stops, next to the online request; being local, it answers first, so the online
 * results wait until it has ended. The words said come as text through say(String).
 */
package cn.gardario.asr.mix.pro;

import android.content.Context;

import cn.gardario.asr.fix.pro.USCFixRecognizer;
import cn.gardario.common.USCError;
import cn.gardario.pro.USCRecognizer;
import cn.gardario.standin.SpeechServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class USCMixRecognizer {
	private static final int OPTION_MODE = 1;
	private static final int OPTION_RECORDING_DATA = 10;
	private static final int MODE_MIX = 0;
	private static final int MODE_ONLINE = 1;
	private static final int MODE_OFFLINE = 2;

	private final USCRecognizer mOnline;
	private final USCFixRecognizer mOffline;
	private volatile USCRecognizerListener mListener = null;
	private int mMode = MODE_MIX;
	private List<byte[]> mOnlineRecordingData = null;
	private volatile boolean mCancelled = false;
	/** In a mixed session, the online callbacks held until the offline result has been reported. */
	private final List<Runnable> mHeld = new ArrayList<Runnable>();
	private boolean mOfflineEnded = true;

	/**
	 * The words the speaker says in the current or next session, heard by both paths.
	 */
	public static void say(String words) {
		USCFixRecognizer.say(words);
		SpeechServer.say(words);
	}

	public USCMixRecognizer(Context context, String appKey) {
		mOnline = new USCRecognizer(context, appKey);
		mOffline = new USCFixRecognizer(context, appKey);
		mOnline.setListener(mOnlineListener);
		mOffline.setListener(mOfflineListener);
	}

	public static String getVersion() {
		return "mix-standin-1.0";
	}

	public void setListener(USCRecognizerListener listener) {
		mListener = listener;
	}

	public void setOption(int key, Object value) {
		if (key == OPTION_MODE) {
			mMode = (Integer) value;
		} else if (key == OPTION_RECORDING_DATA) {
			mOnline.setRecordingDataEnable((Boolean) value);
			mOffline.setOption(key, value);
		}
	}

	public Object getOption(int key) {
		if (key == OPTION_RECORDING_DATA) {
			return mMode == MODE_OFFLINE ? mOffline.getOption(key) : mOnlineRecordingData;
		}
		return null;
	}

	public void loadModel() {
		mOffline.loadModel();
	}

	public void setVADTimeout(int head, int tail) {
		mOnline.setVADTimeout(head, tail);
		mOffline.setVADTimeout(head, tail);
	}

	public void setSampleRate(int rate) {
		mOnline.setSampleRate(rate);
	}

	public void setUserData(String jsgf, String slotData) {
		mOffline.setUserData(jsgf, slotData);
	}

	public void setNetUserData(Map<Integer, List<String>> userData) {
		mOnline.setUserData(userData);
	}

	public void start() {
		mOnlineRecordingData = null;
		mCancelled = false;
		mHeld.clear();
		mOfflineEnded = mMode != MODE_MIX;
		if (mMode == MODE_OFFLINE) {
			mOffline.start();
		} else {
			mOnline.start();
		}
	}

	public void stop() {
		if (mMode == MODE_OFFLINE) {
			mOffline.stop();
		} else {
			mOnline.stop();
		}
	}

	public void cancel() {
		mCancelled = true;
		mOnline.cancel();
		mOffline.cancel();
	}

	public void release() {
		cancel();
		mListener = null;
	}

	private final cn.gardario.pro.USCRecognizerListener mOnlineListener = new cn.gardario.pro.USCRecognizerListener() {
		@Override
		public void onRecognizerStart() {
			if (mListener != null) {
				mListener.onRecognizerStart();
				mListener.onRecordingDataStart();
			}
		}

		@Override
		public void onRecordingStop(List<byte[]> list) {
			mOnlineRecordingData = list;
			if (mListener != null) {
				mListener.onRecordingStop();
			}
			if (mMode == MODE_MIX && !mCancelled) {
				mOffline.recognize();
			}
		}

		@Override
		public void onResult(final String result, final boolean isLast) {
			afterOffline(new Runnable() {
				@Override
				public void run() {
					if (mListener != null) {
						mListener.onNetResult(result, isLast);
					}
				}
			});
		}

		@Override
		public void onEnd(final USCError error) {
			afterOffline(new Runnable() {
				@Override
				public void run() {
					if (mListener != null) {
						mListener.onNetEnd(error);
					}
				}
			});
		}

		@Override
		public void onUploadUserData(USCError error) {
			if (mListener != null) {
				mListener.onUploadUserData(error);
			}
		}

		@Override
		public void onVADTimeout() {
			if (mListener != null) {
				mListener.onVADTimeout();
			}
		}

		@Override
		public void onUpdateVolume(int volume) {
			if (mListener != null) {
				mListener.onUpdateVolume(volume);
			}
		}
	};

	/**
	 * Recording events of the offline stand-in count only when it records (offline sessions).
	 */
	private final cn.gardario.asr.fix.pro.USCRecognizerListener mOfflineListener = new cn.gardario.asr.fix.pro.USCRecognizerListener() {
		@Override
		public void onRecognizerStart() {
			if (mListener != null && mMode == MODE_OFFLINE) {
				mListener.onRecognizerStart();
			}
		}

		@Override
		public void onUpdateVolume(int volume) {
			if (mListener != null && mMode == MODE_OFFLINE) {
				mListener.onUpdateVolume(volume);
			}
		}

		@Override
		public void onVADTimeout() {
			if (mListener != null && mMode == MODE_OFFLINE) {
				mListener.onVADTimeout();
			}
		}

		@Override
		public void onRecordingDataStart() {
			if (mListener != null && mMode == MODE_OFFLINE) {
				mListener.onRecordingDataStart();
			}
		}

		@Override
		public void onRecordingStop() {
			if (mListener != null && mMode == MODE_OFFLINE) {
				mListener.onRecordingStop();
			}
		}

		@Override
		public void onResult(List<String> wordList, float confidence) {
			if (mListener != null) {
				mListener.onFixResult(wordList, confidence);
			}
		}

		@Override
		public void onEnd(USCError error) {
			if (mListener != null) {
				mListener.onFixEnd(error);
			}
			mOfflineEnded = true;
			List<Runnable> held = new ArrayList<Runnable>(mHeld);
			mHeld.clear();
			// the offline answer may have ended the session
			for (Runnable online : held) {
				if (!mCancelled) {
					online.run();
				}
			}
		}
	};

	/** Runs an online callback now, or once the offline engine has ended (both report on the main thread). */
	private void afterOffline(Runnable online) {
		if (mOfflineEnded) {
			online.run();
		} else {
			mHeld.add(online);
		}
	}
}
