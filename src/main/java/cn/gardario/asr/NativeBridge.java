package cn.gardario.asr;

import android.content.Context;

/**
 * Audio settings of the recognizer session. The audio is sent as raw PCM (format 0), so there is
 * nothing to prepare on init.
 */
class NativeBridge {
	static final int AUDIO_FORMAT_PCM = 0;

	static void init(Context context) {
	}

	static int getAudioFormat() {
		return AUDIO_FORMAT_PCM;
	}
}
