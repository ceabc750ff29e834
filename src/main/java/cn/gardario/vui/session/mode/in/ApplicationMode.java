/*
 * Reads an application intent out of a result object. After the base class fills the shared
 * fields, it walks semantic, then intent, and copies the intent's name, code and url values into
 * public fields.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;

import org.json.JSONObject;

public class ApplicationMode extends BaseInMode{
	
	public final static String TAG= "ApplicationInfo";
	public String name;
	public String operation ;
	public String url;
	
	@Override
	public void init(JSONObject json_object) {
		super.init(json_object);
		if(this.json_object != null) {
			JSONObject json_semantic = JsonTool.getJSONObject(this.json_object, "semantic");
			if(json_semantic != null) {
				JSONObject json_intent = JsonTool.getJSONObject(json_semantic, "intent");
				if(json_intent != null) {
					name =JsonTool.getJsonValue(json_intent,"name");
					// The intent's "code" key feeds operation, not the inherited code field, which
					// the base class reads from the top level.
					operation = JsonTool.getJsonValue(json_intent,"code");
					url = JsonTool.getJsonValue(json_intent, "url");
					System.out.println("name: "+name +" operation: "+operation);
				}
			}
		}

		

	}
}
