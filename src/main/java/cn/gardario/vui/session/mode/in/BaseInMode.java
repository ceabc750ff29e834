/*
 * Holds the fields common to the parsed result objects and fills them from the object's top-level
 * keys. The mode classes alongside it call init here first, then read their own semantic data
 * through json_object. Every field keeps its declared default until init gets a non-null object,
 * and protocal then holds that object's text form. getRegion combines domain and code for callers.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;

import org.json.JSONObject;

public abstract class BaseInMode {

	public static final String TAG = "BaseMode";

	public String protocal = "";
	public JSONObject json_object = null;
	
	public int rc = 0;
	public String id = "";
	public String message= "";
	public boolean has_answer = false;
	public String domain = "";
	public String code = "";
	public String history = "";
	
	public String unsupported_text = "";
	public String unsupported_text_tts = "";
	public String code_unsupported_text = "";
	public String code_unsupported_text_tts = "";

	/**
	 * The argument is stored before the null check, so a null call sets json_object to null, and
	 * the subclass guards on this.json_object then skip their own parsing.
	 */
	public void init(JSONObject json_object) {
		this.json_object = json_object;
		if(this.json_object != null) {
			this.rc = JsonTool.getJsonValue(this.json_object, "rc", 0);
			this.id = JsonTool.getJsonValue(this.json_object, "id", "");
			this.message = JsonTool.getJsonValue(this.json_object, "message", "");
			this.has_answer = JsonTool.getJsonValue(this.json_object, "hasAnswer", false);
			this.domain = JsonTool.getJsonValue(this.json_object, "domain", "");
			this.code = JsonTool.getJsonValue(this.json_object,"code", "");
			this.history = JsonTool.getJsonValue(this.json_object,"history", "");
			
			this.unsupported_text = JsonTool.getJsonValue(this.json_object, "unsupportedText", "");
			// The TTS text takes the just-read unsupported_text as its default, so it must be read
			// after unsupportedText. With only unsupportedText "X" present, both fields become
			// "X"; the code pair below works the same way.
			this.unsupported_text_tts = JsonTool.getJsonValue(this.json_object, "unsupportedTextTts", unsupported_text);
			
			this.code_unsupported_text = JsonTool.getJsonValue(this.json_object, "codeUnsupportedText", "");
			this.code_unsupported_text_tts = JsonTool.getJsonValue(this.json_object, "codeUnsupportedTextTts", code_unsupported_text);
			this.protocal = json_object.toString();
		}
		
		
	}
	
	/**
	 * Example: domain "music" with code "12" gives "music,12", while a null or empty code gives
	 * just "music".
	 */
	public String getRegion() {
		String region;
		if (this.code != null && !this.code.equals("")) {
			region = this.domain + ","+ this.code;
		} else {
			region = this.domain;
		}
		return region;
	}
}
