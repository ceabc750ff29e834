/*
 * Reads a video request: message comes from the top level, keyword and url come from
 * semantic.intent, and the two are printed to standard output.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;

import org.json.JSONObject;

public class VideoMode extends BaseInMode {
    public static final String TAG = "VideoMode";

    public String message;
    public String url;
    public String keyWord;

    @Override
    public void init(JSONObject json) {
        super.init(json);
        message = JsonTool.getJsonValue(json_object, "message");
        JSONObject semantic = JsonTool.getJSONObject(json_object, "semantic");
        JSONObject intent = JsonTool.getJSONObject(semantic, "intent");
        // The reply key is lower-case keyword, stored in keyWord.
        keyWord = JsonTool.getJsonValue(intent,"keyword");
        url = JsonTool.getJsonValue(intent, "url");
        System.out.println("keyWord :"+keyWord+" url :"+url);
    }
}
