package cn.gardario.common.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.PrivatePreference;

/**
 * Plain HTTP request through the JVM's HttpURLConnection, so the standard http.proxyHost /
 * http.proxyPort settings apply. The setting "web_service_domain" (e.g. http://127.0.0.1:8080),
 * when set, replaces the scheme and host of every request.
 */
public class DefaultHttpRequest {

	private static final String TAG = "DefaultHttpRequest";

	/**
	 * Returns the body of a 200 answer with its lines joined without separators, "" for any other
	 * status. Connection errors are thrown.
	 */
	public static String getHttpResponse(String httpUrl, String method, int timeout) throws Exception {
		httpUrl = toServiceDomain(httpUrl);
		LogUtil.d(TAG, "getHttpResponse:method " + method + ",url " + httpUrl + ",timeout " + timeout);

		HttpURLConnection connection = (HttpURLConnection) new URL(httpUrl).openConnection();
		StringBuilder response = new StringBuilder();
		InputStream is = null;
		try {
			connection.setRequestMethod(method);
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				for (String s = reader.readLine(); s != null; s = reader.readLine()) {
					response.append(s);
				}
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogUtil.printStackTrace(e);
				}
			}
			connection.disconnect();
		}
		return response.toString();
	}

	private static String toServiceDomain(String httpUrl) {
		String domain = PrivatePreference.getValue("web_service_domain", "");
		if (domain == null || domain.equals("") || httpUrl == null) {
			return httpUrl;
		}
		int start = httpUrl.indexOf("://");
		if (start < 0) {
			return httpUrl;
		}
		int end = httpUrl.indexOf('/', start + 3);
		if (domain.endsWith("/")) {
			domain = domain.substring(0, domain.length() - 1);
		}
		return end < 0 ? domain : domain + httpUrl.substring(end);
	}
}
