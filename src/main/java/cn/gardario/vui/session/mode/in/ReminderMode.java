/*
 * Parses a reminder intent. The dateTime, content and repeatType values of semantic.intent go into
 * time, content and repeat as read, with no parsing of the time text. On a fresh object each stays
 * null when the object, semantic or intent is absent.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;

import org.json.JSONObject;

public class ReminderMode extends BaseInMode{
	
	public final  static String TAG = "ReminderMode";
	
	public String time;
	public String content;
	public String repeat;
	
	@Override
	public void init(JSONObject json_remindermode) {
		super.init(json_remindermode);
		if(json_remindermode != null) {
			JSONObject json_semantic = JsonTool.getJSONObject(json_remindermode, "semantic");
			if(json_semantic != null) {
				JSONObject json_intent = JsonTool.getJSONObject(json_semantic, "intent");
				if(json_intent != null) {
					time =JsonTool.getJsonValue(json_intent,"dateTime");
					content =JsonTool.getJsonValue(json_intent,"content");
					repeat =JsonTool.getJsonValue(json_intent,"repeatType");
					
					System.out.println("time: "+ time + " content: "+content +" repeat: "+repeat);
			
				}
			}
		}
	
	}
}
