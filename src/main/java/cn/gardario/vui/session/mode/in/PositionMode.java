/*
 * Parses a position intent: the poi and city values of semantic.intent go into pos and city after
 * the base parse. On a fresh object both stay null when the object, semantic or intent is absent.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;

import org.json.JSONObject;

public class PositionMode extends BaseInMode{
	
	public final  static String TAG = "PositionMode";
	
	
	public String pos;
	public String city;

	@Override
	public void init(JSONObject json_position) {
		super.init(json_position);
		if(this.json_object != null) {
			JSONObject json_semantic = JsonTool.getJSONObject(this.json_object, "semantic");
			if(json_semantic != null) {
				JSONObject json_intent = JsonTool.getJSONObject(json_semantic, "intent");
				if(json_intent != null) {
					pos =JsonTool.getJsonValue(json_intent,"poi");
					city = JsonTool.getJsonValue(json_intent,"city");

					System.out.println("position : " + pos+" city: "+city);
				}
			}
		}
	}
}
