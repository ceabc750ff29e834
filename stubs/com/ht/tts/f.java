// Stand-in for the offline TTS engine SDK (com.ht.tts): the player thread. Plays the PCM the
// synthesizer hands over through an AudioTrack and reports begin, buffer and end.
package com.ht.tts;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.gardario.tts.offline.TTSLog;
import cn.gardario.tts.offline.TTSPlayerListener;

public class f extends Thread {
	private static final int POLL_MS = 100;
	private final boolean debug;
	private final int streamType;
	private String debugDir;
	private TTSPlayerListener listener;
	private final LinkedBlockingQueue<short[]> queue = new LinkedBlockingQueue<short[]>();
	private volatile boolean ended;
	private volatile boolean stopped;
	// held while a callback is made, so none follows b()
	private final Object lock = new Object();

	public f(boolean debug, int streamType) {
		super("SVTTS-player");
		this.debug = debug;
		this.streamType = streamType;
	}

	/** In debug mode the played PCM is also written to this folder. */
	public void a(String debugDir) {
		this.debugDir = debugDir;
	}

	public void a(TTSPlayerListener listener) {
		this.listener = listener;
	}

	public void a(short[] pcm) {
		queue.add(pcm);
	}

	/** No more data follows; the player ends once what it holds is played. */
	public void e() {
		ended = true;
	}

	/** Waits up to joinMs for the thread to end. */
	public void a(int joinMs) {
		try {
			join(joinMs);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Stop: no callback follows. */
	public void b() {
		synchronized (lock) {
			stopped = true;
		}
	}

	/** Cancel: as stop. */
	public void f() {
		b();
	}

	@Override
	public void run() {
		AudioTrack track = null;
		OutputStream dump = null;
		boolean begun = false;
		boolean starved = false;
		long written = 0;
		long begin = 0;
		try {
			while (!stopped) {
				short[] pcm = queue.poll(POLL_MS, TimeUnit.MILLISECONDS);
				if (pcm == null) {
					if (ended && queue.isEmpty())
						break;
					if (begun && !starved) {
						starved = true;
						report(2);
					}
					continue;
				}
				if (track == null) {
					int size = AudioTrack.getMinBufferSize(SVTTS.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT);
					track = new AudioTrack(streamType, SVTTS.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 2 * pcm.length), AudioTrack.MODE_STREAM);
					track.play();
					begin = SystemClock.uptimeMillis();
					if (debug && debugDir != null)
						dump = new FileOutputStream(new File(debugDir, "tts_" + System.currentTimeMillis() + ".pcm"));
				}
				if (!begun) {
					begun = true;
					report(1);
				}
				starved = false;
				ByteBuffer buffer = ByteBuffer.allocateDirect(pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
				buffer.asShortBuffer().put(pcm);
				keepPace(begin, written - pcm.length);
				if (stopped)
					break;
				track.write(buffer, buffer.remaining(), AudioTrack.WRITE_BLOCKING);
				written += pcm.length;
				if (dump != null) {
					byte[] bytes = new byte[pcm.length * 2];
					buffer.rewind();
					buffer.get(bytes);
					dump.write(bytes);
				}
			}
			// Drain: wait until what was written has been played.
			if (track != null)
				keepPace(begin, written);
		} catch (InterruptedException e) {
			stopped = true;
		} catch (IOException e) {
			TTSLog.error("SVTTS player debug file: " + e.getMessage());
		} finally {
			if (track != null)
				track.release();
			if (dump != null) {
				try {
					dump.close();
				} catch (IOException e) {
				}
			}
		}
		report(3);
	}

	/**
	 * Waits until samples have been played since begin: a device's blocking write keeps the
	 * player to that pace (at most one chunk ahead), a track that takes data at once does not.
	 */
	private void keepPace(long begin, long samples) throws InterruptedException {
		long due = begin + samples * 1000 / SVTTS.SAMPLE_RATE;
		while (!stopped && SystemClock.uptimeMillis() < due)
			Thread.sleep(10);
	}

	/** 1 begin, 2 buffer, 3 end; nothing once stopped. */
	private void report(int event) {
		synchronized (lock) {
			if (stopped)
				return;
			if (event == 1)
				listener.onPlayBegin();
			else if (event == 2)
				listener.onBuffer();
			else
				listener.onPlayEnd();
		}
	}
}
