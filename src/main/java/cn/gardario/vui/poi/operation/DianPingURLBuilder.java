/*
 * getUrl drops null keys and values, sorts the rest in a TreeMap, then walks them once to build
 * both the text to sign and the query. The signature therefore follows the same key order as the
 * url.
 */
package cn.gardario.vui.poi.operation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import cn.gardario.common.util.LogUtil;

/**
 * Builds a signed business-search request: the parameters (nulls left out) with appkey, and
 * sign = upper-case SHA-1 of appkey + sorted key/value pairs + secret.
 */
public class DianPingURLBuilder {
	private static final String TAG = "DianPingURLBuilder";

	private String mBaseUrl;
	private String mAppKey;
	private String mSecret;

	public DianPingURLBuilder(String baseUrl, String appKey, String secret) {
		mBaseUrl = baseUrl;
		mAppKey = appKey;
		mSecret = secret;
	}

	public String getUrl(Map<String, String> params) {
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null) {
					sorted.put(entry.getKey(), entry.getValue());
				}
			}
		}

		// Example: appkey k, secret s and params {b=2, a=1} sign the text ka1b2s and give the
		// query a=1&b=2&appkey=k&sign=<hex>.
		StringBuilder signSource = new StringBuilder(mAppKey);
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			// Raw values go into the signature, while the query gets URL-encoded ones.
			signSource.append(entry.getKey()).append(entry.getValue());
			query.append(entry.getKey()).append('=').append(encode(entry.getValue())).append('&');
		}
		signSource.append(mSecret);
		query.append("appkey=").append(encode(mAppKey));
		query.append("&sign=").append(sha1(signSource.toString()));
		return mBaseUrl + "?" + query.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java guarantees UTF-8 support, so this branch is not reached in practice.
			return value;
		}
	}

	private static String sha1(String text) {
		try {
			byte[] bytes = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// Two upper-case hex digits per byte, so the 20-byte digest gives 40 characters.
				// On failure the sign is the empty string.
				hex.append(String.format("%02X", b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
			return "";
		}
	}
}
