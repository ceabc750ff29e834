/*
 * Builds the signature and the GET URL for a request from its parameter map. Both first copy the
 * map into a TreeMap sorted by key, dropping null keys. appSig is handled apart: sign leaves it
 * out of the signed text, and buildGetUrl moves it to the end of the query.
 */
package cn.gardario.pvr.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signing and URL building for the semantic-server requests.
 */
public class SDKUtils {

	/**
	 * SHA-1 (lower-case hex) of every parameter but appSig as sorted "k=v" pairs joined by "&",
	 * followed by the secret. Null values count as "".
	 */
	public static String sign(HashMap<String, String> params, String secret) {
		StringBuilder sb = new StringBuilder();
		// The sorted order fixes the signed text: {b=2, a=1} with secret s signs "a=1&b=2s".
		for (Map.Entry<String, String> entry : sorted(params).entrySet()) {
			if (TalkParameterNames.APP_SIGN.equals(entry.getKey())) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
		}
		sb.append(secret == null ? "" : secret);
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] bytes = digest.digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// Masking turns each byte into two lower-case hex digits, 40 characters in all.
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-1 and UTF-8, so neither exception is expected
			// here.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * prefix?k=v&... with UTF-8 encoded values in key order, appSig last; null values give "".
	 */
	public static String buildGetUrl(String prefix, HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder(prefix == null ? "" : prefix);
		if (params == null || params.isEmpty()) {
			return sb.toString();
		}
		// A prefix that already holds a query gets & instead of ?.
		sb.append(sb.indexOf("?") < 0 ? '?' : '&');
		boolean first = true;
		TreeMap<String, String> map = sorted(params);
		// Removing appSig keeps it out of the loop so it can be appended last.
		String sign = map.remove(TalkParameterNames.APP_SIGN);
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (!first) {
				sb.append('&');
			}
			first = false;
			sb.append(entry.getKey()).append('=').append(encode(entry.getValue()));
		}
		if (sign != null) {
			// When appSig is the only parameter, no & comes before it.
			sb.append(first ? "" : "&").append(TalkParameterNames.APP_SIGN).append('=').append(encode(sign));
		}
		return sb.toString();
	}

	private static TreeMap<String, String> sorted(HashMap<String, String> params) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() != null) {
					map.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return map;
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
