/*
 * Holds the fixed connection settings for the talk service and forwards them, together with
 * per-call version, text and history, to TalkUrl. The endpoint path is appended once at
 * construction, and GPS can be replaced later through setGps.
 */
package cn.gardario.vui.recognizer.fake;

public class URLBuilder {
	public static final String TAG = "URLBuilder";

	private static final String URL_HEADER = "/service/iss";

	private String mUrlDomain = "";

	private String mAppKey = "";

	private String mSecret = "";

	private String mUDID = "";

	private String mVersion = "";

	private String mGPS = "";

	public URLBuilder(String url_domain, String key, String secret, String udid,
			String version, String gps) {
		// The fixed path is joined directly with no separator, so the domain should not end in a
		// slash.
		this.mUrlDomain = url_domain + URL_HEADER;
		this.mAppKey = key;
		this.mSecret = secret;
		this.mUDID = udid;
		this.mVersion = version;
		this.mGPS = gps;
	}

	public String getTalkUrl(String v, String text, String history) {
		return TalkUrl.getTalkUrl(mUrlDomain, mAppKey, mSecret, mUDID, mVersion,
				mGPS, v, text, history);
	}

	public void setGps(String gps) {
		this.mGPS = gps;
	}
}
