/*
 * Returns the fixed version string of this offline text-to-speech module.
 */
package cn.gardario.tts.offline;

public class TTSVersion {
	
	private static String version = "1.2.34";

	public static String getVersion() {
		
		return version;
	}
}
