/*
 * Keeps the encoded server, app key and secret arrays for the weather service; init() replaces
 * each one only when its stored string is non-empty.
 */
package cn.gardario.preference;

/**
 * 天气服务 private key
 */
public class WeatherPreference {

	/*Server URL*/
	public static int[] SERVERURL = {-105,-119,-121,-119,-67,-58,-60,-125,-125,-136,-67,-127,-130,-145,-140,-136,-132,-136,-83,-138,-151,-101,-101,-95,-105,-101};
	// Encoded app key and secret placeholders
	public static int[] APPKEY = {};
	public static int[] SECRET = {};


	public static void init() {
		// Reads the same pvr_service_* keys as VUIPreference.init(), so both classes end up with
		// the same arrays whenever those values are stored.
		String str = PrivatePreference.getValue("pvr_service_domain", "");
		if (null != str && !str.equals("")) {
			SERVERURL = PrivatePreference.str2IntArray(str);
		}

		str = PrivatePreference.getValue("pvr_service_appkey", "");
		if (null != str && !str.equals("")) {
			APPKEY = PrivatePreference.str2IntArray(str);
		}

		str = PrivatePreference.getValue("pvr_service_secret", "");
		if (null != str && !str.equals("")) {
			SECRET = PrivatePreference.str2IntArray(str);
		}
	}
}
