package cn.gardario.ishuoshuo.baidu;

import android.content.Context;

/**
 * Keeps the application context for the Baidu map parts, set once at start by MainApplication.
 */
public class BaiduMap {
	private static Context sContext = null;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}
}
