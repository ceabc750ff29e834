/*
 * Public facade over Recognizer2: the constructor builds the recognizer and registers a
 * RecognizerCallbackAdapter that sends its events back to the protected hooks here. The hooks for
 * volume, VAD timeout, results and start pass them on to the ResultListener a subclass sets, and
 * skip when it is null; the rest are empty for overriding. start, stop and cancel map to
 * Recognizer2's start, stop and release.
 */
package cn.gardario.asr;

import android.content.Context;

public class RecognizerBase {
	public static final int rate16k = RecognizerConfig.SAMPLE_RATE_16K;
	public static final int rate8k = RecognizerConfig.SAMPLE_RATE_8K;

	public static final int defaultVadHeadMs = 3000;
	public static final int defaultVadTailMs = 1000;

	protected Context context;
	protected Recognizer2 recognizer;
	protected ResultListener listener;
	protected RecognizerErrors errors = new RecognizerErrors();
	
	/**
	 * Field initializers run before the constructor body, so the adapter exists when it is
	 * registered below.
	 */
	private RecognizerListener listenerAdapter = new RecognizerCallbackAdapter(
			this);

	public RecognizerBase(Context context, String param) {
		this.context = context;
		recognizer = new Recognizer2(context);
		recognizer.setListener(listenerAdapter);
		if (param != null) {
			recognizer.setCustomParam(param);
		}
	}

	public static String getVersion() {
		return Version.VERSION;
	}

	public void start() {
		recognizer.start();
	}

	/**
	 * Only 8000 and 16000 are stored; any other rate is ignored without error.
	 */
	public void setSampleRate(int rate) {
		recognizer.getConfig().setSampleRate(rate);
	}

	public void setVadTimeouts(int headMs, int tailMs) {
		recognizer.setTimeouts(headMs, tailMs);
	}

	protected void setListener(ResultListener listener) {
		this.listener = listener;
	}

	protected void notifyResult(String result, boolean isLast) {
		if (listener != null) {
			listener.onResult(result, isLast);
		}
	}

	protected void onAudioData(boolean isVoice, byte[] data, int offset,
			int length) {
	}

	/**
	 * The name is lower-cased and trimmed, so " POI " is accepted; unknown names leave the domain
	 * unchanged.
	 */
	public boolean setEngine(String engine) {
		boolean domainOk = recognizer.getConfig().setDomain(engine);
		if (!domainOk) {
			Log2.error("setEngine error: unkown param " + engine);
			return false;
		}
		return true;
	}

	protected Object getOption(int key) {
		// Only key 17 is answered, with the last saved result; any other key gives null.
		if (key == 17) {
			return recognizer.getResult();
		}
		return null;
	}

	public void stop() {
		recognizer.stop();
	}

	/**
	 * Stops the timer, record thread and uploader directly; no cancel event is posted.
	 */
	public void cancel() {
		recognizer.release();
	}

	protected void onState(int state) {
	}

	protected void onVolume(int volume) {
		if (listener != null) {
			listener.onUpdateVolume(volume);
		}
	}

	protected void onVadTimeout() {
		if (listener != null) {
			listener.onVADTimeout();
		}
	}

	protected void onPartialResult(int result) {
	}

	protected void onStart() {
	}

	protected void onStop() {
	}

	/**
	 * 录音开启
	 */
	protected void onRecordStart() {
		// Record start reaches the listener as onRecognizerStart, the same call used for
		// recognizer start.
		if (listener != null) {
			listener.onRecognizerStart();
		}
	}

	/**
	 * 开始识别
	 */
	protected void onRecognizerStart() {
		if (listener != null) {
			listener.onRecognizerStart();
		}
	}
}
