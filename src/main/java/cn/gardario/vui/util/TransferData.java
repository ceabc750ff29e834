package cn.gardario.vui.util;

import org.json.JSONObject;

/**
 * One remote-control message: a type and optional data, sent as the JSON object
 * {"type":"...","data":"..."}. readString leaves the type "" for text that is no such object.
 */
public class TransferData {
	private String type = "";
	private String data = null;

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type == null ? "" : type;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}

	public void readString(String text) {
		type = "";
		data = null;
		try {
			JSONObject json = new JSONObject(text);
			type = json.optString("type", "");
			if (json.has("data") && !json.isNull("data")) {
				data = json.getString("data");
			}
		} catch (Exception e) {
			// not a message of ours, e.g. an echo or a sign reply
		}
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", getType());
			if (data != null) {
				json.put("data", data);
			}
		} catch (Exception e) {
			// keys are plain strings
		}
		return json.toString();
	}
}
