/*
 * Reads the dish and url of a cooking intent from semantic.intent into public fields, after the
 * base class has filled the shared fields. No level of that path is null-checked here.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;

import org.json.JSONObject;

public class CookMode extends BaseInMode{
	
	public final  static String TAG = "CookSession";
	
	public String dish;
	public String url;
	@Override
	public void init(JSONObject json_cookmode) {
		super.init(json_cookmode);
		
		JSONObject json_semantic = JsonTool.getJSONObject(json_object,"semantic");
		JSONObject json_intent  = JsonTool.getJSONObject(json_semantic, "intent");
		
		dish =  JsonTool.getJsonValue(json_intent,"dish");
		url =  JsonTool.getJsonValue(json_intent,"url");
		
		System.out.print("dish " + dish + " url "+url);
		
	}
}
