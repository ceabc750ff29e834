/*
 * Keeps the recognizer mode, recording folder, VAD timeouts and sample rate as mutable statics
 * with built-in defaults. init() reloads each one from PrivatePreference and passes the current
 * value as the default.
 */
package cn.gardario.preference;

public class RecognizerPreference {
	public static final String RECOGNIZER_TYPE_MIX = "RECOGNIZER_TYPE_MIX"; // 离在线结合
	public static final String RECOGNIZER_TYPE_FIX = "RECOGNIZER_TYPE_FIX";	// 纯离线
	public static final String RECOGNIZER_TYPE_USC = "RECOGNIZER_TYPE_USC";	// 纯在线
	
	/* Recognizer type for SDK integration */
	// 离在线结合
	public static String RECOGNIZER_TYPE = RECOGNIZER_TYPE_MIX;
	
	/* Recording settings */
	public static String RECORDING_FOLDER = "";
	
	public static int VAD_TIMEOUT_BEFORE_TALK = 3000;
	public static int VAD_TIMEOUT_AFTER_TALK = 1000;
	
	public static int RECORDING_SAMPLE_RATE = 16000;
	
	public static void init() {
		// The stored string is taken as is; nothing checks that it matches one of the three type
		// constants.
		RECOGNIZER_TYPE = PrivatePreference.getValue("recognizer_type", RECOGNIZER_TYPE);
		RECORDING_FOLDER = PrivatePreference.getValue("recording_folder", RECORDING_FOLDER);
		
		// VAD default settings
		String str = PrivatePreference.getValue("vad_timeout_before_talk", String.valueOf(VAD_TIMEOUT_BEFORE_TALK));
		// A value that does not parse as an int is swallowed and the previous value stays, so a
		// stored 3s keeps 3000.
		try {
			VAD_TIMEOUT_BEFORE_TALK = Integer.parseInt(str);
		} catch(Exception e) {
			// Ignore
		}
		
		str = PrivatePreference.getValue("vad_timeout_after_talk", String.valueOf(VAD_TIMEOUT_AFTER_TALK));
		try {
			VAD_TIMEOUT_AFTER_TALK = Integer.parseInt(str);
		} catch(Exception e) {
			// Ignore
		}
		
		str = PrivatePreference.getValue("recording_sample_rate", String.valueOf(RECORDING_SAMPLE_RATE));
		try {
			RECORDING_SAMPLE_RATE = Integer.parseInt(str);
		} catch(Exception e) {
			// Ignore
		}
	}
}
