package cn.gardario.vui.session.mode.out;

import cn.gardario.common.DataTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各会话类型返回数据格式基础类
 */
public class BaseOutMode {
	public static final String TAG = "BaseOutMode";
	public static final String OUT_FORMAT = "{\"domain\":\"{0}\",\"type\":\"{1}\", \"originType\":\"{2}\", \"data\":{3} }";
	public String domain = "";
    public String type = "";
    public String origin_type = "";
    public String data = "";

	public String question = "";
	public String answer = "";
    
    @Override
	public String toString() {
        return DataTool.formatString(OUT_FORMAT, domain, type, origin_type, data);
	}
	
	/**
	 * A failed put is only logged, and the key is left out of the object.
	 */
	protected void putJSONObject(JSONObject jsonObj, String key, Object value) {
        try {
			jsonObj.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
