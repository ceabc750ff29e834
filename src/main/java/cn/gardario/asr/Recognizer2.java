/*
 * Drives a recognition session: start() cancels any previous upload, joins the old record thread,
 * then builds a fresh AudioUploader and AudioRecordThread that both report back to this object.
 * RecognizerMessageHandler reacts to the posted codes on the handler's thread, while onAudioData
 * runs directly on the record thread. The uploader, listener, result and timer are package fields
 * that the message handler reads and changes. Settings collect in one RecognizerConfig and are
 * read when start(), restart() or recognizeAudio() builds the next uploader.
 */
package cn.gardario.asr;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Turns callbacks from the record thread, the uploader and the timer into handler messages, which
 * RecognizerMessageHandler handles.
 */
public class Recognizer2 implements StateListener, RecognizerCallback,
		RecognizerEventListener {
	static final int msgRecordState = 1;
	static final int msgRecordStopped = 2;
	static final int msgRecordFailed = 3;

	static final int msgAudioResult = 11;

	static final int msgStart = 12;
	static final int msgStop = 13;
	static final int msgCancel = 14;

	static final int msgTimeout = 15;
	static final int msgVadTimeout = 21;
	
	static final int msgVolume = 22;

	static final int msgCancelled = 23;
	
	static final int msgPartialResult = 24;

	/**
	 * Bounds applied by setSampleRate's sibling setSilenceTimeout: 10 s to 60 s.
	 */
	public static int maxSilenceTimeoutMs = 60 * 1000;
	public static int minSilenceTimeoutMs = 10 * 1000;

	static {
		// Must load before any NativeBridge call; a missing library makes class initialization
		// fail.
		System.loadLibrary("yzs_usc");
	}

	AudioUploader uploader = null;

	private AudioRecordThread recordThread = null;

	RecognizerListener listener = null;
	private RecognizerConfig config = new RecognizerConfig();

	/**
	 * Static, so constructing another Recognizer2 sends every instance's events to the newest
	 * message handler.
	 */
	private static ListenerHandler handler = null;
    
    String result = "";

	private TimeoutCallback timeoutListener = new TimeoutListenerImpl(this);
	
	public MessageListener messageHandler = new RecognizerMessageHandler(this);
	
	TimeoutTimer timer = new TimeoutTimer(timeoutListener);

	public Recognizer2(Context context) {
		NativeBridge.init(context);
		handler = new ListenerHandler(messageHandler);
	}

	private void sendEvent(int what, Object obj) {
		if (handler != null) {
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}

	private void sendEmptyEvent(int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}
	
	private void joinRecordThread() {
		if (recordThread != null && recordThread.isAlive()) {
			recordThread.stopRecording();
			try {
				// Waits at most 30 s; after that start() goes on while the old thread may still be
				// running.
				recordThread.join(30000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * release() clears the thread's listener, so its loop exits and later record callbacks that
	 * check the listener are skipped.
	 */
	final void stopRecordThread() {
		if (recordThread != null) {
			recordThread.release();
		}
	}

	final void stopUploader() {
		if (uploader != null && !uploader.isFinished()) {
			uploader.cancel();
		}
	}

	@Override
	public void onBegin() {
		sendEmptyEvent(msgStart);
	}

	@Override
	public void onAudioLevel(int level) {
		sendEvent(msgVolume, level);
	}

	@Override
	public void onStatus(int state) {
		// Recording is stopped before the state is posted so no more audio is captured for a
		// session that has ended.
		if (recordThread != null) {
			recordThread.stopRecording();
		}
		sendEvent(msgStop, state);
	}

	public void setFrameParams(int priority, int timeoutMs) {
		config.priority = priority;
		config.timeoutMs = timeoutMs;
	}

	public void setListener(RecognizerListener listener) {
		this.listener = listener;
	}

	public void setCustomParam(String param) {
		config.userParam = new String(param);
	}

	public void setServer(String hostname, short port) {
		config.setServer(new String(hostname), port);
	}

	@Override
	public void onPartialResult(String result, boolean finalResult) {
		ResultMessage msg = new ResultMessage();
		msg.text = result;
		msg.isFinal = finalResult;
		sendEvent(msgAudioResult, msg);
	}

	/**
	 * Uploads pre-recorded packets with no record thread; the input is closed before start() and
	 * the timer runs from the beginning.
	 */
	public void recognizeAudio(List<byte[]> audioPackets) {
		result = "";
		config.audioFormat = NativeBridge.getAudioFormat();
		timer.start();
		
		if (uploader != null) {
			uploader.cancel();
		}

		uploader = new AudioUploader(config);
		uploader.setListener(this);
		uploader.setAudioData(audioPackets);
		uploader.finish();
		uploader.start();
	}

	public void requestSemantic(Map<Integer, List<String>> candidates) {
		SemanticRequest request = new SemanticRequest();
		request.setListener(this);
		request.send(config.userParam, candidates);
	}

	@Override
	public void onRecordState(boolean recording) {
		sendEvent(msgRecordState, recording);
	}

	@Override
	public void onAudioData(boolean isVoice, byte[] data, int offset, int length) {
		// Audio goes to the uploader only when the voice flag is set. The listener still sees
		// every buffer.
		if (uploader != null) {
			if (isVoice) {
				uploader.pushAudio(data);
			}
		}
		
		if (listener != null) {
			listener.onAudioData(isVoice, data, offset, length);
		}
	}

	@Override
	public void onFinish() {
		// A VAD finish is reported as a VAD timeout only when recording was not already asked to
		// stop, so a user stop is not reported as one.
		if (recordThread == null || !recordThread.isStopped()) {
			sendEmptyEvent(msgVadTimeout);
		}
	}

	@Override
	public void onRecordStopped() {
		sendEmptyEvent(msgRecordStopped);
	}

	@Override
	public void onRecordFailed() {
		sendEmptyEvent(msgRecordFailed);
	}

	@Override
	public void onEnd() {
	}

	public void setTimeouts(int headMs, int tailMs) {
		config.vadHeadMs = headMs;
		config.vadTailMs = tailMs;
	}

	public void setDomain(String domain) {
		config.domain = domain;
	}

	/**
	 * Example: 5000 becomes 10000, 90000 becomes 60000, 30000 is kept.
	 */
	public void setSilenceTimeout(int tsMs) {
		if (tsMs > maxSilenceTimeoutMs) {
			tsMs = maxSilenceTimeoutMs;
		} else if (tsMs < minSilenceTimeoutMs) {
			tsMs = minSilenceTimeoutMs;
		}
		timer.setTimeout(tsMs);
	}

	@Override
	public void onCancel() {
		sendEmptyEvent(msgCancelled);
	}
	
	public void setAudioFormat(int audioFormat) {
		config.audioFormat = audioFormat;
	}

	public String getVersion() {
		return Version.VERSION;
	}

	public void notifyVolumeChange(int volume) {
		sendEvent(msgVolume, volume);
	}
	
	/**
	 * Returns the timer's timeout setting, not a state code.
	 */
	public int getStatus() {
		return timer.getTimeout();
	}
	
	public void setPriority(int priority) {
		config.qualityLevel = priority;
	}
	
	/**
	 * Order matters: the old upload is cancelled and the old thread joined (up to 30 s) before new
	 * ones share the listener, and the timer stays off until recording stops.
	 */
	public void start() {
		result = "";
		if (uploader != null) {
			uploader.cancel();
		}

		joinRecordThread();
		
		timer.cancel();

		// Overwrites any value given to setAudioFormat; restart() and recognizeAudio() do the
		// same.
		config.audioFormat = NativeBridge.getAudioFormat();

		uploader = new AudioUploader(config);
		uploader.setListener(this);
		uploader.start();

		recordThread = new AudioRecordThread();
		recordThread.setListener(this);
		// VAD settings are copied here, so later setTimeouts calls affect only the next start().
		recordThread.setVadTimeouts(config.vadHeadMs, config.vadTailMs);
		recordThread.setVadEnabled(config.vadEnabled);
		recordThread.start();
	}
	@Override
	public void onState(int state) {
		sendEvent(msgPartialResult, state);
	}

	/**
	 * Replaces only the uploader; a running record thread keeps feeding audio because onAudioData
	 * reads the uploader field each time.
	 */
	public void restart() {
		result = "";
		config.audioFormat = NativeBridge.getAudioFormat();
		timer.start();
		
		if (uploader != null) {
			uploader.cancel();
		}

		uploader = new AudioUploader(config);
		uploader.setListener(this);
		uploader.start();
	}
	
	/**
	 * Only requests the end; the record thread then posts msgRecordStopped, whose handler finishes
	 * the uploader again and starts the timer.
	 */
	public void stop() {
		if (recordThread != null) {
			recordThread.stopRecording();
		}

		if (uploader != null) {
			uploader.finish();
		}
	}

	public void release() {
		timer.reset();
		stopRecordThread();
		stopUploader();
	}
	
	public RecognizerConfig getConfig() {
		return config;
	}

	public String getResult() {
		return result;
	}
}
