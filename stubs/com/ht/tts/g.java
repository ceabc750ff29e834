// Stand-in for the offline TTS engine SDK (com.ht.tts): the synthesizer thread. Reads the WAV
// that SVTTS gets from espeak-ng and hands its PCM to the callback d.
package com.ht.tts;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import cn.gardario.tts.offline.TTSLog;

public class g extends Thread {
	private static final int CHUNK = 4096;
	private final String text;
	private final int voiceType;
	private final boolean debug;
	private d callback;
	private volatile boolean stopped;
	private volatile Process process;
	// held while a callback is made, so none follows b()
	private final Object lock = new Object();

	public g(String text, int voiceType, boolean debug) {
		super("SVTTS-synth");
		this.text = text;
		this.voiceType = voiceType;
		this.debug = debug;
	}

	public void a(d callback) {
		this.callback = callback;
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
		Process p = process;
		if (p != null)
			p.destroy();
	}

	/** Cancel: as stop. */
	public void d() {
		b();
	}

	@Override
	public void run() {
		if (debug)
			TTSLog.debug("SVTTS synth type " + voiceType + ": " + text);
		synchronized (lock) {
			if (!stopped)
				callback.b();
		}
		Process p = null;
		try {
			p = SVTTS.getInstance().synthesize(text);
			process = p;
			if (stopped)
				p.destroy();
			DataInputStream in = new DataInputStream(p.getInputStream());
			readHeader(in);
			byte[] bytes = new byte[CHUNK * 2];
			short[] pcm = new short[CHUNK];
			int have = 0;
			int read;
			while (!stopped && (read = in.read(bytes, have, bytes.length - have)) != -1) {
				have += read;
				int samples = have / 2;
				for (int i = 0; i < samples; i++) {
					pcm[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
				}
				if (samples > 0)
					callback.a(pcm, samples);
				if ((have & 1) != 0)
					bytes[0] = bytes[have - 1];
				have &= 1;
			}
			if (!stopped && p.waitFor() != 0)
				throw new IOException("espeak-ng exit " + p.exitValue());
		} catch (Exception e) {
			if (!stopped)
				TTSLog.error("SVTTS synth error: " + e.getMessage());
		} finally {
			if (p != null)
				SVTTS.getInstance().finished(p);
		}
		// The utterance ends, with or without sound, unless it was stopped.
		if (!stopped)
			callback.a();
	}

	/**
	 * Reads up to the data chunk; the stream must be 16-bit mono at SVTTS.SAMPLE_RATE.
	 */
	private static void readHeader(DataInputStream in) throws IOException {
		byte[] id = new byte[4];
		in.readFully(id);
		if (!"RIFF".equals(new String(id, "US-ASCII")))
			throw new IOException("not a WAV stream");
		in.readInt();
		in.readFully(id);
		while (true) {
			in.readFully(id);
			int size = Integer.reverseBytes(in.readInt());
			String name = new String(id, "US-ASCII");
			if ("data".equals(name))
				return;
			if ("fmt ".equals(name)) {
				in.readShort();
				int channels = Short.reverseBytes(in.readShort());
				int rate = Integer.reverseBytes(in.readInt());
				in.readInt();
				in.readShort();
				int bits = Short.reverseBytes(in.readShort());
				if (channels != 1 || rate != SVTTS.SAMPLE_RATE || bits != 16)
					throw new IOException("unsupported format " + channels + "/" + rate + "/" + bits);
				size -= 16;
			}
			skip(in, size);
		}
	}

	private static void skip(InputStream in, long count) throws IOException {
		while (count > 0) {
			long n = in.skip(count);
			if (n <= 0) {
				if (in.read() == -1)
					throw new IOException("truncated WAV stream");
				n = 1;
			}
			count -= n;
		}
	}
}
