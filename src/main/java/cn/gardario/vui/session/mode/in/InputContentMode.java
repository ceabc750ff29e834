/*
 * Takes the input text from the top-level content key once the base fields are set, not from
 * semantic.intent. getContent returns that text, or null on a fresh object when init got a null
 * object.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;

import org.json.JSONObject;

public class InputContentMode extends BaseInMode{
	

	private String content;
	
	public final  static String TAG = "InputContentMode";
	
	@Override
	public void init(JSONObject json_inputcontent) {
		super.init(json_inputcontent);
		if(this.json_object != null) {
			this.content = JsonTool.getJsonValue(json_object, "content");
		}
	}

	public String getContent(){
		return this.content;
	}
}
