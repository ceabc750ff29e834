/*
 * Parses a call intent. After the base fields are set, it reads semantic.intent and copies name,
 * number and method into public fields. On a fresh object the three keep their empty-string
 * defaults when the object, semantic or intent is missing.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;

import org.json.JSONObject;

public class CallMode extends BaseInMode{
	
	public final  static String TAG = "CallMode";
	
	public  String name = "";
	public String number = "";
	public String method = "";

	@Override
	public void init(JSONObject json_callmode) {
		super.init(json_callmode);
		if(this.json_object != null) {
			JSONObject json_semantic = JsonTool.getJSONObject(this.json_object, "semantic");
			if(json_semantic != null) {
				JSONObject json_intent = JsonTool.getJSONObject(json_semantic, "intent");
				if(json_intent != null) {
					name =JsonTool.getJsonValue(json_intent,"name");
					number = JsonTool.getJsonValue(json_intent,"number");
					method = JsonTool.getJsonValue(json_intent, "method");
					System.out.print("name :" + name + "  number :" + number + " method: "+method +" \n");
				}
			
			}
		}
	}
}
