/*
 * Parses a contact intent into name and number, taken from semantic.intent after the base class
 * has filled the shared fields.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;

import org.json.JSONObject;

public class ContactMode extends BaseInMode{
	
	public final  static String TAG = "ContactMode";
	
	public String name = "";
	public String number = "";


	@Override
	public void init(JSONObject json_contactmode) {
		super.init(json_contactmode);
		// This checks the argument rather than this.json_object; after super.init both hold the
		// same reference.
		if(json_contactmode != null) {
			JSONObject json_semantic = JsonTool.getJSONObject(json_contactmode, "semantic");
			if(json_semantic != null) {
				JSONObject json_intent = JsonTool.getJSONObject(json_semantic, "intent");
				name =JsonTool.getJsonValue(json_intent,"name");
				number = JsonTool.getJsonValue(json_intent,"number");
				
				System.out.print("name :" + name + "  number :" + number + " \n");
			}
		
		}
	}
}
