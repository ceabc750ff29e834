/*
 * Parses a place search. The domain and message come from the top level and the city and place
 * name from semantic.intent; the domain then decides which further values are read. NEARBY_SEARCH
 * and INCITY_SEARCH take the intent's keyword as category. DIANPING takes code and category
 * instead, and any other domain leaves both unset.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;
import cn.gardario.common.util.LogUtil;

import org.json.JSONObject;

public class PlaceSearchMode extends BaseInMode {

	/** 附近搜索 */
	public static final String NEARBY_SEARCH = "NEARBY_SEARCH";
	/** 点评搜索 */
	public static final String DIANPING = "DIANPING";
	/** 城内搜索 */
	public static final String INCITY_SEARCH = "INCITY_SEARCH";

	/** 标签 */
	public final static String TAG = "PlaceMode";

	/** 当前所在城市 */
	public String currentCity;
	/** 当前所在位置POI */
	public String currentPoi;
	/** 搜索关键字 */
	public String category;
	/** 搜索结果是哪个场景 */
	public String domain;
	/** 点评的地区码 */
	public String code;
	/** 点评的data字段 */
	public String data;
	/**
	 * domain, code and message here hide the base class's fields of the same names. getRegion and
	 * other base-class readers therefore see the base values, not these.
	 */
	public String message;

	@Override
	public void init(JSONObject json_placemode) {
		super.init(json_placemode);
		domain = JsonTool.getJsonValue(json_object, "domain");
		message = JsonTool.getJsonValue(json_object, "message");
		JSONObject json_semantic = JsonTool.getJSONObject(json_object,
				"semantic");
		JSONObject json_intent = JsonTool.getJSONObject(json_semantic, "intent");
		currentCity = JsonTool.getJsonValue(json_intent, "city");
		currentPoi = JsonTool.getJsonValue(json_intent, "poi");
		// Falls back to region when poi is null or empty: with no poi but region "X", currentPoi
		// becomes "X".
		if (currentPoi == null || "".equals(currentPoi)) {
			currentPoi = JsonTool.getJsonValue(json_intent, "region");
		}
		if (NEARBY_SEARCH.equals(domain) || INCITY_SEARCH.equals(domain)) {
			category = JsonTool.getJsonValue(json_intent, "keyword");
			LogUtil.e(TAG, "PlaceSearchMode_ domain :" + domain
					+ " currentCity: " + currentCity + " currentPoi: "
					+ currentPoi + " keyWord: " + category);
		} else if (DIANPING.equals(domain)) {
			code = JsonTool.getJsonValue(json_intent, "code");
			category = JsonTool.getJsonValue(json_intent, "category");
			LogUtil.e(TAG, "PlaceSearchMode_  domain :" + domain
					+ " currentCity: " + currentCity + " currentPoi: "
					+ currentPoi + " code: " + code + " category: " + category);
		}
	}
}
