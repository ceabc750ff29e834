package cn.gardario.preference;

/**
 * Location vendor and the encoded keys of the map and business-search services.
 */
public class LocationPreference {

	/* "BAIDU" uses the Baidu location client, any other value the platform LocationManager */
	public static String LOCATION_VENDOR = "BAIDU";

	// Encoded key placeholders
	public static int[] BAIDU_KEY = {};
	public static int[] DIANPING_APP_KEY = {};
	public static int[] DIANPING_APP_SECRET = {};

	public static void init() {
		LOCATION_VENDOR = PrivatePreference.getValue("location_vendor", LOCATION_VENDOR);
	}
}
