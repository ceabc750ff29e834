/*
 * Reads a website-open request: name, url and code come from semantic.intent into public fields,
 * then are printed to standard output.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;

import org.json.JSONObject;

public class WebsiteMode extends BaseInMode {
    public static final String TAG = "WebsiteMode";

    public String name;
    public String url;
    public String code;

    @Override
    public void init(JSONObject json) {
        super.init(json);

        JSONObject semantic = JsonTool.getJSONObject(json_object, "semantic");
        JSONObject intent = JsonTool.getJSONObject(semantic, "intent");

        // All three slots come from the same intent object, so they describe one site.
        name =  JsonTool.getJsonValue(intent, "name");
        url =  JsonTool.getJsonValue(intent, "url");
        code = JsonTool.getJsonValue(intent,"code");

        System.out.println("name :"+name+" url: "+url+" code: "+code);
    }
}
