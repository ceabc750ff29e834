/*
 * Reads a possible search from a result: the top-level unsupportedText, plus the keyword and
 * domain values from a nested keyword object. On a fresh object, keyword and domain stay null when
 * that nested object is absent.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;

import org.json.JSONObject;

public class MaybeSearchMode extends BaseInMode {

	public static final String TAG = "MaybeSearchMode";

	private String unSupportText;
	private String keyword;
	/**
	 * This hides the inherited public domain field. getDomain returns the nested value, while
	 * getRegion still uses the top-level one.
	 */
	private String domain;

	@Override
	public void init(JSONObject json_object) {
		super.init(json_object);
		unSupportText = JsonTool.getJsonValue(json_object, "unsupportedText");

		JSONObject tmpObject = JsonTool.getJSONObject(json_object, "keyword");
		if (tmpObject != null) {
			keyword = JsonTool.getJsonValue(tmpObject, "keyword");
			domain = JsonTool.getJsonValue(tmpObject, "domain");
		}

	}

	public String getKeyword() {
		return keyword;
	}

	public String getDomain() {
		return domain;
	}

	public String getUnSupportText() {
		return unSupportText;
	}

}
