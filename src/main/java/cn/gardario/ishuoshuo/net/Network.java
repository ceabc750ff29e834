package cn.gardario.ishuoshuo.net;

import android.content.Context;

/**
 * The app's name for the network state; the state itself (and the CONNECTIVITY_CHANGE broadcast
 * on a change) lives in cn.gardario.common.net.Network, so both names see one state.
 */
public class Network {

	public static void checkNetworkConnected(Context context) {
		cn.gardario.common.net.Network.checkNetworkConnected(context);
	}

	public static boolean hasNetWorkConnect() {
		return cn.gardario.common.net.Network.hasNetWorkConnect();
	}
}
