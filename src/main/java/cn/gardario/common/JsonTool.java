package cn.gardario.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Null-tolerant helpers around org.json. Lookups of a missing key give null (or the default).
 */
public class JsonTool {

	/**
	 * Parses one JSON object; null or invalid text gives an empty object.
	 */
	public static JSONObject parseToJSONObject(String json) {
		if (json == null) {
			return new JSONObject();
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/**
	 * Reads the successive top-level values of the text: the elements of each array are appended
	 * in order, a bare object is appended as one element. Stops at the end or at the first error.
	 * Never returns null.
	 */
	public static JSONArray parseToJSONOArray(String json) {
		JSONArray result = new JSONArray();
		if (json == null) {
			return result;
		}
		JSONTokener tokener = new JSONTokener(json);
		try {
			while (tokener.more()) {
				Object value = tokener.nextValue();
				if (value instanceof JSONArray) {
					JSONArray array = (JSONArray) value;
					for (int i = 0; i < array.length(); i++) {
						result.put(array.opt(i));
					}
				} else if (value instanceof JSONObject) {
					result.put(value);
				} else {
					break;
				}
			}
		} catch (JSONException e) {
			// keep what was read
		}
		return result;
	}

	public static JSONObject getJSONObject(JSONObject json, String key) {
		if (json == null || key == null) {
			return null;
		}
		return toJSONObject(json.opt(key));
	}

	/**
	 * An element that is a string holding an object is parsed.
	 */
	public static JSONObject getJSONObject(JSONArray json, int index) {
		if (json == null) {
			return null;
		}
		return toJSONObject(json.opt(index));
	}

	private static JSONObject toJSONObject(Object value) {
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		if (value instanceof String) {
			try {
				Object parsed = new JSONTokener((String) value).nextValue();
				if (parsed instanceof JSONObject) {
					return (JSONObject) parsed;
				}
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}

	public static JSONArray getJsonArray(JSONObject json, String key) {
		if (json == null || key == null) {
			return null;
		}
		Object value = json.opt(key);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		if (value instanceof String) {
			try {
				Object parsed = new JSONTokener((String) value).nextValue();
				if (parsed instanceof JSONArray) {
					return (JSONArray) parsed;
				}
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * String form of the value; null when the object is null, the key is absent or the value is
	 * JSON null.
	 */
	public static String getJsonValue(JSONObject json, String key) {
		if (json == null || key == null || json.isNull(key)) {
			return null;
		}
		return String.valueOf(json.opt(key));
	}

	public static String getJsonValue(JSONObject json, String key, String def) {
		String value = getJsonValue(json, key);
		return value == null ? def : value;
	}

	public static int getJsonValue(JSONObject json, String key, int def) {
		if (json == null || key == null) {
			return def;
		}
		return json.optInt(key, def);
	}

	public static boolean getJsonValue(JSONObject json, String key, boolean def) {
		if (json == null || key == null) {
			return def;
		}
		return json.optBoolean(key, def);
	}
}
