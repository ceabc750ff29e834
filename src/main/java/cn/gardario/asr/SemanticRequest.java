/*
 * Builds the body from the map: each integer key becomes a string key and each list a JSON array,
 * so {1:[a], 2:null} sends {"1":["a"]}. The host is resolved first, and the request blocks the
 * caller until the answer or a timeout. An unresolved host, a non-200 answer and an exception all
 * end the same way, with nothing retried and onEnd still called.
 */
package cn.gardario.asr;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Uploads the user's word lists (1 contacts, 2 apps, 3 songs) to the speech server as
 * {"1":[...],"2":[...]} at servicePath + "/userdata", then calls onEnd. Runs on the calling
 * thread; a failure is only logged.
 */
class SemanticRequest {
	private RecognizerCallback listener = null;

	void setListener(RecognizerCallback listener) {
		this.listener = listener;
	}

	void send(String userParam, Map<Integer, List<String>> userData) {
		// Uses the shared config instance rather than one passed in.
		RecognizerConfig config = RecognizerConfig.getInstance();
		config.resolveHost();
		if (!config.isHostResolved()) {
			Log2.error("user data not sent: speech server host unresolved");
		} else {
			HttpURLConnection conn = null;
			try {
				JSONObject body = new JSONObject();
				// A null map sends an empty object, {}.
				if (userData != null) {
					for (Map.Entry<Integer, List<String>> entry : userData.entrySet()) {
						if (entry.getValue() != null) {
							body.put(String.valueOf(entry.getKey()), new JSONArray(entry.getValue()));
						}
					}
				}
				URL url = new URL("http", config.getHostAddress(), config.getPort() & 0xffff,
						config.servicePath + "/userdata?appkey=" + URLEncoder.encode(userParam, "UTF-8"));
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				conn.setConnectTimeout(config.timeoutMs);
				// Both timeouts come from config.timeoutMs, as the whole answer is short.
				conn.setReadTimeout(config.timeoutMs);
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
				// Waits for the answer; only its status is checked, the body is never read.
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					Log2.error("user data upload failed: HTTP " + code);
				}
			} catch (Exception e) {
				Log2.error("user data upload failed: " + e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		// Runs on the calling thread after the request has returned or failed.
		if (listener != null) {
			listener.onEnd();
		}
	}
}
