/*
 * Reads a setting change as an operator and its operands, both taken as strings from
 * semantic.intent after the base parse. Neither level of that path is null-checked.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;

import org.json.JSONObject;

public class SettingMode extends BaseInMode{

	public final static String TAG = "SettingMode";
	public String operator;
	public String operands;
	
	@Override
	public void init(JSONObject json_setting) {
		super.init(json_setting);
		
		JSONObject json_semantic = JsonTool.getJSONObject(json_object,"semantic");
		
		JSONObject json_intent =  JsonTool.getJSONObject(json_semantic,"intent");
		this.operator = JsonTool.getJsonValue(json_intent,"operator");
		this.operands = JsonTool.getJsonValue(json_intent,"operands");
		
		
		System.out.print("operator: "+this.operator + " operands: " + operands);
	}

}
