/*
 * Reads a keyword and url from semantic.intent into public fields after the base parse. None of
 * the levels of that path is null-checked.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;

import org.json.JSONObject;

public class NewsNovelMode extends BaseInMode{

	public final static String TAG = "NewsMode";

	public String keyWord;
	public String url;

	@Override
	public void init(JSONObject json_newsmode) {
		super.init(json_newsmode);
		JSONObject json_semantic = JsonTool.getJSONObject(json_object,
				"semantic");
		JSONObject json_intent = JsonTool.getJSONObject(json_semantic, "intent");
		keyWord = JsonTool.getJsonValue(json_intent, "keyword");
		url = JsonTool.getJsonValue(json_intent, "url");
		System.out.print("keyWord " + keyWord + " url " + url);
	}

}
