/*
 * Reads a stock's id, name and exchange from semantic.intent into public fields after the base
 * parse. The intent's own id and name keys feed stockId and stockName, leaving the inherited
 * top-level id untouched.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;

import org.json.JSONObject;

public class StockMode extends BaseInMode {

	public final static String TAG = "StockMode";

	public String stockId;
	public String stockName;
	public String stockExchange;

	@Override
	public void init(JSONObject json_stockmode) {
		super.init(json_stockmode);
		JSONObject json_semantic = JsonTool.getJSONObject(json_object,
				"semantic");
		JSONObject json_intent = JsonTool.getJSONObject(json_semantic, "intent");

		stockId = JsonTool.getJsonValue(json_intent, "id");
		stockName = JsonTool.getJsonValue(json_intent, "name");
		stockExchange = JsonTool.getJsonValue(json_intent, "exchange");

		System.out.println("stockId : " + stockId + " stockName: " + stockName
				+ " stockExchange :" + stockExchange);

	}
}
