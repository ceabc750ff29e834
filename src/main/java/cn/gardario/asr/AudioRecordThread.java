/*
 * Captures mono 16-bit PCM from the microphone on its own thread and hands each filled buffer to a
 * VAD built from the listener. Callers set the listener, VAD timeouts and VAD switch before
 * start(), because run() reads them once when it begins. The loop ends when stopRecording() sets
 * the volatile flag or release() clears the listener. It then finishes the VAD and reports
 * onRecordStopped, and finally stops (if initialized) and releases the AudioRecord. An exception
 * inside the try is reported through onRecordFailed after that cleanup.
 */
package cn.gardario.asr;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecordThread extends Thread {
	public static final int SAMPLE_RATE = 16000;

	private static final int BUFFER_SIZE_MAX = 1200 * 2;
	private static int sampleRate = SAMPLE_RATE;
	private static int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private static int bufferSize;

	static {
		// 19200 bytes is 600 ms at 16000 samples/s × 2 bytes; a larger device minimum replaces it.
		bufferSize = 19200;
		int minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
				channelConfig, audioFormat);
		if (bufferSize < minBufferSize) {
			bufferSize = minBufferSize;
		}
	}

	/**
	 * Volatile because stopRecording() runs on the caller's thread while run() polls it on the
	 * record thread.
	 */
	private volatile boolean stopped = false;

	private RecognizerEventListener listener = null;

	private int vadHeadMs = defaultVadHeadMs;

	private int vadTailMs = defaultVadTailMs;

	private static final int defaultVadHeadMs = 3 * 1000;

	private static final int defaultVadTailMs = 1 * 1000;

	private boolean vadEnabled = false;

	private AudioRecord audioRecord = null;

	private boolean openRecord() {
		int audioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
		audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig,
				audioFormat, bufferSize);
		if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
			audioRecord.startRecording();
			// Reading the field once into a local keeps a concurrent release() from nulling it
			// between the check and the call.
			RecognizerEventListener current = listener;
			if (current != null) {
				current.onRecordState(true);
			}
			return true;
		}

		RecognizerEventListener current = listener;
		if (current != null) {
			current.onRecordState(false);
		}
		return false;
	}

	public void stopRecording() {
		Log2.info("recording is asked to stop");
		stopped = true;
	}

	public void setVadTimeouts(int headMs, int tailMs) {
		vadHeadMs = headMs;
		vadTailMs = tailMs;
	}

	public void setListener(RecognizerEventListener listener) {
		this.listener = listener;
	}

	public void setVadEnabled(boolean enabled) {
		this.vadEnabled = enabled;
	}

	public void release() {
		stopRecording();
		listener = null;
	}

	public boolean isStopped() {
		return this.stopped;
	}

	@Override
	public void run() {
		boolean fail = false;
		VAD vad = new VAD(sampleRate, listener);
		vad.setTimeouts(vadHeadMs, vadTailMs);
		vad.setEnabled(vadEnabled);
		try {
			if (openRecord()) {
				// The read chunk is separate from the AudioRecord buffer size: 1200 bytes is 600
				// samples, 37.5 ms of 16 kHz audio.
				int bufferSize = 1200;
				byte[] buffer = new byte[bufferSize];
				// A null listener also ends the loop, so release() stops capture without a stop
				// flag being checked first.
				while (!stopped && listener != null) {
					int length = audioRecord.read(buffer, 0, buffer.length);
					if (length > 0) {
						vad.detectVoice(buffer, 0, buffer.length);
					}
				}
				vad.finish();

				RecognizerEventListener current = listener;
				if (current != null) {
					current.onRecordStopped();
				}
				Log2.info("recording stopped");
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail = true;
		} finally {
			if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				audioRecord.stop();
			}
			if (audioRecord != null) {
				audioRecord.release();
				audioRecord = null;
			}
			vad.release();
		}
		if (fail) {
			RecognizerEventListener current = listener;
			if (current != null) {
				current.onRecordFailed();
			}
		}
	}  
}
