package cn.gardario.common.net;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import cn.gardario.common.util.LogUtil;

/**
 * Keeps the last known network state. checkNetworkConnected refreshes it and, only when it
 * changes, sends ACTION_CONNECTIVITY_CHANGE so the UI can update. Until the first check the
 * network counts as connected.
 */
public class Network {

	private static final String TAG = "Network";

	public static final String ACTION_CONNECTIVITY_CHANGE = "cn.gardario.intent.action.CONNECTIVITY_CHANGE";

	private static boolean mConnected = true;

	public static boolean checkNetworkConnected(Context context) {
		boolean connected = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo info = manager.getActiveNetworkInfo();
			connected = info != null && info.isConnected();
		}
		LogUtil.d(TAG, "checkNetworkConnected:" + connected);
		if (connected != mConnected) {
			mConnected = connected;
			context.sendBroadcast(new Intent(ACTION_CONNECTIVITY_CHANGE));
		}
		return connected;
	}

	public static boolean hasNetWorkConnect() {
		return mConnected;
	}
}
