/*
 * Reads a search request's domain, vendor, keyword and url from semantic.intent after the base
 * parse, with no null checks along that path.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;

import org.json.JSONObject;

public class SearchMode extends BaseInMode {
	public static final String TAG = "SearchMode";

	/**
	 * This hides the inherited domain field and holds the intent's domain, while getRegion keeps
	 * using the top-level value.
	 */
	public String domain;
	public String vendor;
	public String keyWord;
	public String url;

	@Override
	public void init(JSONObject json_search) {
		super.init(json_search);

		JSONObject json_semantic = JsonTool.getJSONObject(json_object,
				"semantic");

		JSONObject json_intent = JsonTool.getJSONObject(json_semantic, "intent");

		domain = JsonTool.getJsonValue(json_intent, "domain");
		vendor = JsonTool.getJsonValue(json_intent, "vendor");
		keyWord = JsonTool.getJsonValue(json_intent, "keyword");
		url = JsonTool.getJsonValue(json_intent, "url");
		System.out.println("keyWord :" + keyWord + " url :" + url + " domain: "
				+ domain + " vendor: " + vendor);

	}

}
