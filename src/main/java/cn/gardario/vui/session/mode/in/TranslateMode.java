/*
 * Reads a translation reply after super.init: answerText takes general.text, and resultData keeps
 * data.result as JSON text.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;

import org.json.JSONObject;

public class TranslateMode extends BaseInMode {
    public static final String TAG = "TranslateMode";
    public String resultData;
    public String answerText;

    @Override
    public void init(JSONObject json) {
        super.init(json);

        JSONObject semantic = JsonTool.getJSONObject(json_object, "semantic");
        JSONObject intent = JsonTool.getJSONObject(semantic, "intent");

        JSONObject data = JsonTool.getJSONObject(json_object, "data");
        JSONObject result = JsonTool.getJSONObject(data, "result");

        // The answer text comes from the general object, not from data.
        JSONObject answer = JsonTool.getJSONObject(json_object, "general");
        this.answerText = JsonTool.getJsonValue(answer,"text");

        // resultData is the whole data.result object as text ("null" without one).
        resultData = String.valueOf(result);
    }
}
