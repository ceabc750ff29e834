package cn.gardario.vui.socket;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import cn.gardario.preference.PrivatePreference;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * This device's IPv4 address: the setting vui_ip_address when set, else the Wi-Fi address, else the
 * first non-loopback interface address; null when there is none.
 */
public class IPAddress {
	public static String getIPAddress(Context context) {
		String address = PrivatePreference.getValue("vui_ip_address", "");
		if (!TextUtils.isEmpty(address)) {
			return address;
		}
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			int ip = wifi != null && wifi.getConnectionInfo() != null ? wifi.getConnectionInfo().getIpAddress() : 0;
			if (ip != 0) {
				return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
			}
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Where the UDP scan sockets bind: the address the setting vui_ip_address gives, else any
	 * address. A scanner and a server on two loopback addresses of one machine can so share the port.
	 */
	public static InetSocketAddress getBindAddress(int port) {
		String address = PrivatePreference.getValue("vui_ip_address", "");
		return TextUtils.isEmpty(address) ? new InetSocketAddress(port) : new InetSocketAddress(address, port);
	}
}
