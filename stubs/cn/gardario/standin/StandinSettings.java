/*
 * Stand-in support: points the app at the local stand-in server. Writes the settings
 * pvr_service_domain / pvr_service_appkey / pvr_service_secret (int-array text form, see
 * SettingEncoder) and web_service_domain (the base DefaultHttpRequest puts in place of every
 * request's scheme and host, https included) into the default SharedPreferences that
 * PrivatePreference.getValue reads, and routes plain-HTTP requests for fixed hosts through the
 * stand-in (http.proxyHost/http.proxyPort).
 */
package cn.gardario.standin;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.IOException;

public class StandinSettings {

	public static final String APP_KEY = "standin-appkey";
	public static final String SECRET = "standin-secret";

	/** Starts the stand-in if needed, stores the settings and sets the proxy; returns the port. */
	public static int apply(Context context) throws IOException {
		int port = StandinServer.start();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("pvr_service_domain", SettingEncoder.encode(StandinServer.baseUrl()))
				.putString("pvr_service_appkey", SettingEncoder.encode(APP_KEY))
				.putString("pvr_service_secret", SettingEncoder.encode(SECRET))
				.putString("web_service_domain", StandinServer.baseUrl())
				.putString("usc_server_host", "127.0.0.1")
				.putString("usc_server_port", String.valueOf(port))
				.commit();
		StandinServer.useAsProxy();
		return port;
	}
}
