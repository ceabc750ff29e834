/*
 * Parses a message intent. After the base fields are set, name, number and content are copied from
 * semantic.intent. On a fresh object they keep their empty-string defaults when the object,
 * semantic or intent is missing, so callers can test for "" rather than null.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;

import org.json.JSONObject;

public class MessageMode extends BaseInMode{
	
	public final  static String TAG = "MessageMode";
	
	public String name = "";
	public String number = "";
	public String content = "";
	@Override
	public void init(JSONObject json_msgmode) {
		super.init(json_msgmode);
		if(this.json_object != null) {
			JSONObject json_semantic = JsonTool.getJSONObject(this.json_object, "semantic");
			if(json_semantic != null) {
				JSONObject json_intent = JsonTool.getJSONObject(json_semantic, "intent");
				if(json_intent != null) {
					name =JsonTool.getJsonValue(json_intent,"name");
					number = JsonTool.getJsonValue(json_intent,"number");
					content = JsonTool.getJsonValue(json_intent, "content");
					
					System.out.print("name :" + name + "  number :" + number + " content: "+content +" \n");
				}
			}
		}
	}
}
