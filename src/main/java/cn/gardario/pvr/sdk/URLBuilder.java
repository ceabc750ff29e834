package cn.gardario.pvr.sdk;

/**
 * Builds signed request URLs. Credentials are fixed at construction, and version and GPS are
 * replaced on each request.
 */
public class URLBuilder {

	public static final String TAG = "URLBuilder";

	/**
	 * Server Url
	 * which was encrypted as int type
	 * 接口地址 
	 */
	public static final int[] SERVERURL = {
		-105, -119, -121, -119, -67, -58, -60, -125, -125, -136,  
		-67, -127, -130, -145, -140, -136, -132, -136, -83, -138, 
		-151, -101, -101, -95, -105, -101
	};

	/**
	 * Appended to the domain to form the endpoint.
	 */
	private static final String URL_HEADER = "/service/iss";
	
	/**
	 * Server domain
	 */
	private String mUrlDomain = "";

	/**
	 * 分配给开发者产品的标识
	 */
	private String mAppKey = "";

	/**
	 * 根Key
	 */
	private String mSecret = "";

	/**
	 * 监测系统唯一标识
	 */
	private String mUDID = "";

	/**
	 * 客户端版本号
	 */
	private String mVersion = "";

	/**
	 * gps信息，格式“x,y”
	 */
	private String mGPS = "";

	/**
	 * constructor
	 * 
	 * @param appkey
	 *            Client ID
	 * @param secret
	 *            Root key
	 * @param udid
	 *            UID
	 */
	public URLBuilder(String appkey, String secret, String udid) {
		mAppKey = appkey;
		mSecret = secret;
		mUDID = udid;
	}

	// -----业务接口-----
	/**
	 * Get the signed url of the talk request.
	 * @return url
	 */
	public String getTalkUrl(String v, String text, String history,	String version, String gps) {
		// A non-empty domain from setDomain is kept. Otherwise the built-in one is decoded once
		// and cached in mUrlDomain.
		if (mUrlDomain == null || mUrlDomain.equals("")) {
			mUrlDomain = DeEncrypt(SERVERURL);
		}
		mVersion = version;
		// Overwrites any value given earlier through setGps.
		mGPS = gps;
		return TalkUrl.getTalkUrl(mUrlDomain + URL_HEADER, mAppKey, mSecret, mUDID,
				mVersion, mGPS, v, text, history);
	}

	/**
	 * 
	 * @param gps
	 */
	public void setGps(String gps) {
		mGPS = gps;
	}

	/**
	 * set domain
	 * @param domain
	 * @description this function use to set the server domain name.
	 * @note call this function after construction function (new)
	 */
	public void setDomain(String domain) {
		mUrlDomain = domain;
	}

	/**
	 * Decodes a string stored as an int array.
	 */
	public static String DeEncrypt(int[] _szReadV) {
		char[] szReadV = new char[_szReadV.length];
		for (int i = 0; i < _szReadV.length; ++i) {
			// Each char is the bitwise complement minus twice its index. For example, -100 at
			// index 2 gives 99 - 4 = 95. The char cast keeps the low 16 bits.
			szReadV[i] = (char) (~_szReadV[i] - i - i);
		}
		return new String(szReadV);
	}
}
