/*
 * Builds the signed GET URL for a talk request: parameters go into a map, SDKUtils.sign signs them
 * with the secret, and SDKUtils.buildGetUrl joins them to the domain.
 */
package cn.gardario.pvr.sdk;

import java.util.HashMap;

public class TalkUrl {
	public final static String TAG = "TalkUrl";

	public static String getTalkUrl(String urlDomain, String appKey, String secret, String uDID, String version, String gps, String v, String text, String history) {

		String mTalkUrl = "";
		// Null or empty text returns an empty string, with no signing done.
		if (text == null || text.equals("")) {
			return mTalkUrl;
		}

		HashMap<String, String> paramsMap = new HashMap<String, String>();

		paramsMap.put(TalkParameterNames.APP_KEY, appKey);
		paramsMap.put(TalkParameterNames.METHOD, "iss.getTalk");
		paramsMap.put(TalkParameterNames.V, v);
		paramsMap.put(TalkParameterNames.UDID, uDID);

		if (gps != null && !gps.equals("") && !gps.equals(",")) {
			paramsMap.put(TalkParameterNames.GPS, gps);
		}

		paramsMap.put(TalkParameterNames.VERSION, version);

		paramsMap.put(TalkParameterNames.TEXT, text);

		paramsMap.put(TalkParameterNames.HISTORY, history);

		// Signing runs before appSig is put in the map, so the signature covers only the other
		// parameters.
		String sign = SDKUtils.sign(paramsMap, secret);

		paramsMap.put(TalkParameterNames.APP_SIGN, sign);

		mTalkUrl = SDKUtils.buildGetUrl(urlDomain, paramsMap);

		return mTalkUrl;
	}
}
