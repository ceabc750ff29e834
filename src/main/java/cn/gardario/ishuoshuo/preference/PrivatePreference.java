package cn.gardario.ishuoshuo.preference;

import android.content.Context;

/**
 * App-wide values set at start: the screen size (MainActivity), the folder of the app's own files
 * and the last recording volume (TalkService).
 */
public class PrivatePreference {
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;
	public static int WEIBO_IMAGE_MAX_WIDTH = 0;
	public static int WEIBO_IMAGE_MAX_HEIGHT = 0;
	public static int mRecordingVoiceVolumn = 0;
	/**
	 * The app's files folder, ending in "/" so file names can be appended.
	 */
	public static String FOLDER_PACKAGE_FILES = "";

	public static void init(Context context) {
		FOLDER_PACKAGE_FILES = context.getFilesDir().getAbsolutePath() + "/";
	}
}
