package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputShowBaseSession extends CommBaseSession{

	/**
	 * Package-private constructor: only classes in this package can create it.
	 */
	InputShowBaseSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	/**
	 * Hands text typed or edited by hand to the core; it replaces the content there.
	 */
	protected void onHandInput(String content) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("domain", "DOMAIN_HAND_INPUT_CONTENT");
			obj.put("content", content);
			onUiProtocal(new JSONArray().put(obj).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
