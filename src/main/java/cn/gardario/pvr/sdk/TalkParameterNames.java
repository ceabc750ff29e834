/*
 * Holds the query parameter names that TalkUrl puts into a signed talk request; APP_SIGN is the
 * name under which the signature is added last.
 */
package cn.gardario.pvr.sdk;

public class TalkParameterNames {

	public final static String TAG = "TalkParameterNames";

	public final static String METHOD = "method";

	public final static String APP_KEY = "appKey";

	public final static String APP_SIGN = "appSig";

	public final static String V = "v";

	public final static String UDID = "udid";

	public final static String GPS = "gps";

	public final static String VERSION = "version";

	public final static String TEXT = "text";

	public final static String HISTORY = "history";
}
