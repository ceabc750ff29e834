package cn.gardario.asr;

/**
 * Receives the frames VAD has judged, their level (0-100) and the end point.
 */
public interface AudioSink {
	void onAudioData(boolean isVoice, byte[] buffer, int offset, int length);

	void onAudioLevel(int level);

	void onFinish();
}
