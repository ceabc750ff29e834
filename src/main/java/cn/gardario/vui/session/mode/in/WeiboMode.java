/*
 * Reads vendor and content from semantic.intent into public fields and prints them to standard
 * output.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;

import org.json.JSONObject;

public class WeiboMode extends BaseInMode {
    public static final String TAG = "WeiboMode";

    public String vendor;
    public String content;

    @Override
    public void init(JSONObject json) {
        super.init(json);
        // Each level is checked for null in turn, so a missing json_object, semantic or intent
        // leaves vendor and content null and prints nothing.
        if (json_object != null) {
            JSONObject semantic = JsonTool.getJSONObject(json_object, "semantic");
            if (semantic != null) {
                JSONObject intent = JsonTool.getJSONObject(semantic, "intent");
                if (intent != null) {
                    vendor = JsonTool.getJsonValue(intent, "vendor");
                    content = JsonTool.getJsonValue(intent, "content");
                    System.out.println("vendor :"+vendor+"  content :"+content);
                }
            }
        }
    }
}
