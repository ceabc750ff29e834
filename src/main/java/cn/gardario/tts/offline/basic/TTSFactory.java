/*
 * Hands every caller the same lazily created OfflineTTSEngine as its ITTSControl; the context and
 * dir arguments are not used here.
 */
package cn.gardario.tts.offline.basic;

import android.content.Context;

import cn.gardario.tts.offline.OfflineTTSEngine;
import cn.gardario.tts.offline.TTSVersion;

public final class TTSFactory {

	private static OfflineTTSEngine engine;

	public static ITTSControl createTTSControl(Context context, String dir) {
		if (engine == null) {
			 engine = new OfflineTTSEngine();
		}
		return engine;
	}

	public static String getVersion() {
		return TTSVersion.getVersion();
	}

}
