// Stand-in for the offline TTS engine SDK (com.ht.tts): the engine itself. Speech comes from
// Debian's espeak-ng (Mandarin voice "cmn"), one child process per utterance.
package com.ht.tts;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import android.util.Log;

import cn.gardario.tts.offline.TTSLog;

public class SVTTS {
	/** The rate espeak-ng writes. */
	static final int SAMPLE_RATE = 22050;
	private static SVTTS instance;
	private String dataPath;
	private final List<Process> processes = new ArrayList<Process>();

	public static synchronized SVTTS getInstance() {
		if (instance == null)
			instance = new SVTTS();
		return instance;
	}

	/**
	 * Loads the engine from dataPath (ending with a separator), which must hold model/dmf32e.dat.
	 * The mode is not used. Returns 0, or -1 when the model is missing.
	 */
	public synchronized int init(int mode, String dataPath) {
		File model = new File(dataPath + "model" + File.separator + "dmf32e.dat");
		if (!model.isFile()) {
			TTSLog.error("SVTTS init: no model " + model);
			this.dataPath = null;
			return -1;
		}
		this.dataPath = dataPath;
		return 0;
	}

	public synchronized void unInit() {
		stop();
		dataPath = null;
	}

	/**
	 * Ends the utterances being synthesized now; later ones run as usual.
	 */
	public synchronized void stop() {
		for (Process process : processes) {
			process.destroy();
		}
		processes.clear();
	}

	/**
	 * Starts espeak-ng on text; its stdout is a WAV stream.
	 */
	synchronized Process synthesize(String text) throws IOException {
		if (dataPath == null)
			throw new IOException("engine not initialised");
		Log.i("SVTTS", text);
		Process process = new ProcessBuilder("espeak-ng", "-v", "cmn", "--stdout")
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		processes.add(process);
		OutputStream in = process.getOutputStream();
		in.write(text.getBytes("UTF-8"));
		in.close();
		return process;
	}

	synchronized void finished(Process process) {
		process.destroy();
		processes.remove(process);
	}
}
