/*
 * Keeps the text of the reply's general object for getGeneralText and logs it, or logs the domain
 * when general is absent.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;
import cn.gardario.common.util.LogUtil;

import org.json.JSONObject;

public class UnsupportMode extends BaseInMode {
    public static final String TAG = "UnupportMode";
    private String generalText;

    @Override
    public void init(JSONObject json) {
        super.init(json);
        JSONObject obj = JsonTool.getJSONObject(json_object, "general");
        // Without general, generalText stays null and only the domain is logged.
        if (obj != null) {
            generalText = JsonTool.getJsonValue(obj, "text");
            LogUtil.e(TAG, ".generalText..." + generalText);
        } else {
            LogUtil.e(TAG, ".generalObj is null..." + domain);
        }
    }

    public String getGeneralText() {

        return generalText;
    }
}
