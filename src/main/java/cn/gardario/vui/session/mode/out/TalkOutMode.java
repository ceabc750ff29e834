/*
 * Static factory that builds plain BaseOutMode replies rather than subclassing it. showTalkMessage
 * sets domain SESSION_END and type TALK_SHOW, passes the origin type through, and fills data with
 * a JSON object holding the message under answer.
 */
package cn.gardario.vui.session.mode.out;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各会话类型返回数据格式及其对应的工厂方法，方法命名尽量见名知意
 * <br>可看 {@link BaseOutMode#toString()} 中定义的模版，此类只需填充其中的 data 字段
 */
public class TalkOutMode {
    public static final String TAG = "TalkOutSession";

    /** TALK session */
    public static BaseOutMode showTalkMessage(String originType,
            String message) {
        BaseOutMode baseOutPut = new BaseOutMode();
        baseOutPut.domain = "SESSION_END";
        baseOutPut.type = "TALK_SHOW";
        baseOutPut.origin_type = originType;
        JSONObject json = new JSONObject();
        // JSONObject quotes and escapes the message, so data stays valid JSON; for the message hi,
        // data becomes {"answer":"hi"}.
        putJSONObjectData(json, "answer", message);
        baseOutPut.data = json.toString();
        return baseOutPut;
    }
    
    protected static void putJSONObjectData(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
