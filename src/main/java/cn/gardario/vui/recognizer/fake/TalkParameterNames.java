/*
 * Query parameter names for the talk request; TalkUrl stores each value under these keys before
 * signing and adds the appSig key last.
 */
package cn.gardario.vui.recognizer.fake;

public class TalkParameterNames {

	public static final String TAG = "TalkParameterNames";

	public static final String V = "v";

	public static final String UDID = "udid";

	public static final String VERSION = "version";

	public static final String TEXT = "text";

	public static final String HISTORY = "history";

	public static final String GPS = "gps";

	public static final String METHOD = "method";

	public static final String APP_SIGN = "appSig";

	public static final String APP_KEY = "appKey";
}
