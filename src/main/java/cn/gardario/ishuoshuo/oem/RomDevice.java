package cn.gardario.ishuoshuo.oem;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.gardario.common.util.LogUtil;

/**
 * Facts about the installed app and the device it runs on.
 */
public class RomDevice {
	public static final String TAG = "RomDevice";

	/**
	 * The manifest's versionName, or its versionCode when there is none; never empty.
	 */
	public static String getAppVersionName(Context context) {
		String version = null;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = TextUtils.isEmpty(info.versionName) ? String.valueOf(info.versionCode) : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.printStackTrace(e);
		}
		return TextUtils.isEmpty(version) ? "0" : version;
	}
}
