/*
 * Reads the top-level key value after the base parse and exposes it through getKeyValue.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;

import org.json.JSONObject;

public class KeyMode extends BaseInMode {
	private String keyValue;
	public final  static String TAG = "KeyMode";
	@Override
	public void init(JSONObject json_object) {
		super.init(json_object);
		keyValue = JsonTool.getJsonValue(json_object, "key");
	}
	
	public String getKeyValue() {
		return keyValue;
	}
}
