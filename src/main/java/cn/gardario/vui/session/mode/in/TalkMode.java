/*
 * Reads a plain talk reply: message is returned by getMessage, and when it is absent getErrorText
 * reports a fixed note. The type given to the constructor decides whether init also reads
 * general.text. ERROR_MODE stops after the message, while UNKNOW_MODE logs the input and keeps
 * general.text for getGeneralText.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;
import cn.gardario.common.util.LogUtil;

import org.json.JSONObject;

public class TalkMode extends BaseInMode {
    public static final String TAG = "UnknowMode";

    private String text;
    private String generalText;
    private String nullResult;
    private int type = 0;

    public static final int ERROR_MODE = 0;
    public static final int UNKNOW_MODE = 1;

    /**
     * type should be ERROR_MODE or UNKNOW_MODE; any other value acts like ERROR_MODE, since no
     * switch case matches it.
     */
    public TalkMode(int type) {
        this.type = type;
    }

    @Override
    public void init(JSONObject json) {
        super.init(json);
        JSONObject obj = null;

        text = JsonTool.getJsonValue(json_object, "message");
        // nullResult stays null whenever a message exists.
        if (text == null) {
            nullResult = "general is null";
        }

        switch (type) {
            case ERROR_MODE:
                break;
            case UNKNOW_MODE:
                LogUtil.d(TAG, "unkonw type :" + json.toString());
                obj = JsonTool.getJSONObject(json_object, "general");

                if (obj != null) {
                    generalText = JsonTool.getJsonValue(obj, "text");
                    LogUtil.e(TAG, ".generalText..." + generalText);
                } else {
                    LogUtil.e(TAG, ".generalObj is null..." + domain);
                }
                break;
        }
    }

    public String getGeneralText() {

        return generalText;
    }

    public String getMessage() {
        return text;
    }

    public String getErrorText() {
        return nullResult;
    }
}
