/*
 * Builds the GET URL for the talk request by collecting the parameters into a map, signing them
 * with the app secret and appending the signature as one more parameter.
 */
package cn.gardario.vui.recognizer.fake;

import java.util.HashMap;

public class TalkUrl {
	public static final String TAG = "TalkUrl";

	
	public static String getTalkUrl(final String urlPrefix, final String appKey, final String appSecret, final String udid,
			final String version, final String gps, final String v, final String text,
			final String history) {
		// Null or empty text yields an empty URL, which OnlinePVRThread treats as a reason to skip
		// the request.
		if (text == null || "".equals(text))
			return "";

		HashMap<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put(TalkParameterNames.APP_KEY, appKey);
		parameterMap.put(TalkParameterNames.METHOD, "iss.getTalk");
		parameterMap.put(TalkParameterNames.V, v);
		parameterMap.put(TalkParameterNames.UDID, udid);
		parameterMap.put(TalkParameterNames.GPS, gps);
		parameterMap.put(TalkParameterNames.VERSION, version);
		parameterMap.put(TalkParameterNames.TEXT, text);
		parameterMap.put(TalkParameterNames.HISTORY, history);

		// The signature is computed over the eight parameters before appSig itself is added, so it
		// never covers its own value.
		String appSign = SDKUtils.sign(parameterMap, appSecret);
		parameterMap.put(TalkParameterNames.APP_SIGN, appSign);
		return SDKUtils.buildGetUrl(urlPrefix, parameterMap);
	}
}
