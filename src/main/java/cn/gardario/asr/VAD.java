package cn.gardario.asr;

/**
 * Energy based voice activity detection over 16-bit little-endian mono PCM. Every frame is passed
 * on with its level. While enabled, only the frames of the utterance count as voice, and onFinish
 * fires once when no speech starts within the head timeout or the tail timeout of silence follows
 * speech. While disabled every frame counts as voice and onFinish never fires.
 */
public class VAD {
	/**
	 * Level (0-100) from which a frame counts as speech; about -45 dBFS.
	 */
	private static final int VOICE_LEVEL = 50;

	private final int sampleRate;
	private AudioSink sink;
	private int headMs = RecognizerBase.defaultVadHeadMs;
	private int tailMs = RecognizerBase.defaultVadTailMs;
	private boolean enabled = true;

	private boolean speaking = false;
	private boolean finished = false;
	private boolean endPoint = false;
	private double elapsedMs = 0;
	private double silenceMs = 0;

	public VAD(int sampleRate, AudioSink sink) {
		this.sampleRate = sampleRate;
		this.sink = sink;
	}

	public void setTimeouts(int headMs, int tailMs) {
		this.headMs = headMs;
		this.tailMs = tailMs;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void detectVoice(byte[] data, int offset, int length) {
		AudioSink current = sink;
		if (current == null) {
			return;
		}
		int samples = length / 2;
		long sum = 0;
		for (int i = 0; i < samples; i++) {
			int lo = data[offset + 2 * i] & 0xff;
			int hi = data[offset + 2 * i + 1];
			int s = (hi << 8) | lo;
			sum += (long) s * s;
		}
		int level = 0;
		if (samples > 0 && sum > 0) {
			double rms = Math.sqrt((double) sum / samples);
			double db = 20 * Math.log10(rms / 32768.0);
			level = (int) Math.max(0, Math.min(100, (db + 90) * 100 / 90));
		}
		current.onAudioLevel(level);

		boolean isVoice = true;
		if (enabled) {
			isVoice = judge(level >= VOICE_LEVEL, samples * 1000.0 / sampleRate);
		}
		current.onAudioData(isVoice, data, offset, length);
		if (endPoint) {
			endPoint = false;
			current.onFinish();
		}
	}

	/**
	 * Returns whether the frame lies inside the utterance and marks the end point once.
	 */
	private boolean judge(boolean loud, double frameMs) {
		if (finished) {
			return false;
		}
		elapsedMs += frameMs;
		if (!speaking) {
			if (loud) {
				speaking = true;
				silenceMs = 0;
				return true;
			}
			if (elapsedMs >= headMs) {
				finished = true;
				endPoint = true;
			}
			return false;
		}
		if (loud) {
			silenceMs = 0;
			return true;
		}
		silenceMs += frameMs;
		if (silenceMs >= tailMs) {
			finished = true;
			endPoint = true;
			return false;
		}
		return true;
	}

	public void finish() {
		finished = true;
	}

	public void release() {
		sink = null;
	}
}
