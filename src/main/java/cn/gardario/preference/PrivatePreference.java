/*
 * Keeps the app's default SharedPreferences and, in static fields, the device id and version name,
 * filled by init. Until init gets a context, getValue returns each default and IMEI and VERSION
 * stay empty.
 */
package cn.gardario.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import cn.gardario.common.util.LogUtil;
import cn.gardario.pvr.sdk.URLBuilder;

/**
 * Settings of the voice assistant, read from the app's default SharedPreferences. Before init
 * every lookup gives its default.
 */
public class PrivatePreference {
	private static final String TAG = "PrivatePreference";

	public static String IMEI = "";
	public static String VERSION = "";

	private static SharedPreferences mPreferences = null;

	public static void init(Context context) {
		if (context == null) {
			return;
		}
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Each read has its own try, so a failure to read the device id does not stop the version
		// being read.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm == null ? null : tm.getDeviceId();
			IMEI = deviceId == null ? "" : deviceId;
		} catch (Exception e) {
			LogUtil.e(TAG, "IMEI not readable: " + e.getMessage());
		}

		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			VERSION = info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			LogUtil.e(TAG, "version not readable: " + e.getMessage());
		}
	}

	public static String getValue(String key, String def) {
		if (mPreferences == null) {
			return def;
		}
		// A stored value of any type is returned as its string form, so a stored boolean true
		// gives "true".
		Object value = mPreferences.getAll().get(key);
		return value == null ? def : String.valueOf(value);
	}

	/**
	 * Parses "n1,n2,..." into the int-array form DeEncrypt reads.
	 */
	public static int[] str2IntArray(String str) {
		if (str == null || str.trim().equals("")) {
			return new int[0];
		}
		String[] items = str.split(",");
		int[] result = new int[items.length];
		for (int i = 0; i < items.length; i++) {
			// Items are trimmed, so "1, 2,3" gives {1,2,3}; an item that is not an integer makes
			// parseInt throw.
			result[i] = Integer.parseInt(items[i].trim());
		}
		return result;
	}

	public static String DeEncrypt(int[] value) {
		return URLBuilder.DeEncrypt(value);
	}
}
