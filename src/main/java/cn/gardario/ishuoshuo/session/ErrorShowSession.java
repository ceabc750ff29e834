package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

/**
 * An error of the talk (network, no result): the answer shown and spoken.
 */
public class ErrorShowSession extends CommBaseSession {

	public ErrorShowSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
		playTTS(mAnswer);
	}
}
