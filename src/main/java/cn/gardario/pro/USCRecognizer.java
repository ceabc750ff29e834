package cn.gardario.pro;

import android.content.Context;
import android.text.TextUtils;

import cn.gardario.asr.RecognizerBase;
import cn.gardario.common.USCError;
import cn.gardario.preference.PrivatePreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Speech recognizer configured through setters. Per the method comments, setEngine and
 * setRecordingDataEnable belong before start, and stop or cancel follow the onRecognizerStart
 * callback.
 */
public class USCRecognizer {
	
	public static final String TAG = "USCRecognizer";

	private Engine mEngine;
	private USCRecognizerListener mListener = null;
	private boolean mRecordingDataEnable = false;
	private List<byte[]> mRecordingData = new ArrayList<byte[]>();
	/**
	 * After cancel the session's late events (result, end, volume) are not handed on.
	 */
	private volatile boolean mCancelled = false;

	/*
	 * Provide parameters public constructor
	 */
	public USCRecognizer(Context context, String appKey) {
		mEngine = new Engine(context, appKey);
	}

	/*
	 * Set the listener used for recognition of a callback
	 */
	public void setListener(USCRecognizerListener listener) {
		mListener = listener;
	}

	/*
	 * Set user data collection, support for new, delete, modify
	 */
	public void setUserData(Map<Integer, List<String>> userDataMap) {
		mEngine.uploadUserData(userDataMap);
		if (mListener != null) {
			mListener.onUploadUserData(null);
		}
	}

	/**
	 * get sdk version
	 * 
	 * @return version
	 */
	public static String getVersion() {
		
		// Returns an empty string rather than null.
		return "";
	}
	
	/**
	 * Sets whether the recorded data is handed to the developer through
	 * the onRecordingStop (List <byte[]> recordingData) interface.
	 * Call before starting the recording.
	 * 
	 * @param enable
	 */
	public void setRecordingDataEnable(boolean enable) {
		mRecordingDataEnable = enable;
	}
	
	/**
	 * Set recording the actual voice input timeout period, after the timeout automatically 
	 * stop recording onVADTimeout will be triggered
	 * 
	 * @param nHead 		Speech timeout period
	 * @param nTail		 	After the voice timeout
	 */
	public void setVADTimeout(int nHead, int nTail) {
		mEngine.setVadTimeouts(nHead, nTail);
	}

	/**
	 * Set the sampling frequency
	 * 
	 * @param nSamplerRate
	 */
	public void setSampleRate(int nSamplerRate)
	{
		mEngine.setSampleRate(nSamplerRate);
	}

	/**
	 * Set the engine type, set and then call the start
	 * 
	 * @param sEngineType 	Engine type identifier
	 */
	public void setEngine(String sEngineType)
	{
		mEngine.setEngine(sEngineType);
	}
	
	/*
	 * Recording call after receiving the onRecognizerStart 
	 * callback, stop recording and other operations are performed 
	 * in the callback
	 */
	public void start() {
		mRecordingData = new ArrayList<byte[]>();
		mCancelled = false;
		mEngine.start();
	}

	/*
	 * Recording actively stop, the server will get a good background recorded data
	 * before stopping, stop until after the terminal no longer receives The recording 
	 * data
	 */
	public void stop() {
		mEngine.stop();
	}

	/*
	 * Recording abort, and speech recognition not
	 */
	public void cancel() {
		mCancelled = true;
		mEngine.cancel();
	}

	/**
	 * The recognizer session; its hooks run on the main thread and are handed on to the listener.
	 * The speech server is taken from the settings usc_server_host and usc_server_port when a
	 * request starts.
	 */
	private class Engine extends RecognizerBase {

		Engine(Context context, String appKey) {
			super(context, appKey);
		}

		private void useServerSetting() {
			String host = PrivatePreference.getValue("usc_server_host", "");
			if (!TextUtils.isEmpty(host)) {
				// ports above 32767 wrap around in the short and are read back unsigned
				short port = (short) Integer.parseInt(PrivatePreference.getValue("usc_server_port", "9418"));
				recognizer.setServer(host, port);
			}
		}

		@Override
		public void start() {
			useServerSetting();
			super.start();
		}

		void uploadUserData(Map<Integer, List<String>> userDataMap) {
			useServerSetting();
			recognizer.requestSemantic(userDataMap);
		}

		@Override
		protected void onRecordStart() {
			if (mListener != null && !mCancelled) {
				mListener.onRecognizerStart();
			}
		}

		@Override
		protected void notifyResult(String result, boolean isLast) {
			if (mListener != null && !mCancelled) {
				mListener.onResult(result, isLast);
			}
		}

		@Override
		protected void onVolume(int volume) {
			if (mListener != null && !mCancelled) {
				mListener.onUpdateVolume(volume);
			}
		}

		@Override
		protected void onVadTimeout() {
			if (mListener != null && !mCancelled) {
				mListener.onVADTimeout();
			}
		}

		@Override
		protected void onAudioData(boolean isVoice, byte[] data, int offset, int length) {
			if (mRecordingDataEnable) {
				byte[] copy = new byte[length];
				System.arraycopy(data, offset, copy, 0, length);
				synchronized (mRecordingData) {
					mRecordingData.add(copy);
				}
			}
		}

		/**
		 * Recording has stopped.
		 */
		@Override
		protected void onStart() {
			if (mListener != null) {
				mListener.onRecordingStop(mRecordingDataEnable ? mRecordingData : null);
			}
		}

		@Override
		protected void onState(int state) {
			if (mListener != null && !mCancelled) {
				mListener.onEnd(state == 0 ? null : new USCError(state, errors.getMessage(state)));
			}
		}
	}
}
