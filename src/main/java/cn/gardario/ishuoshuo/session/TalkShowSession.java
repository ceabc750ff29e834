package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

/**
 * A plain answer (talk, prompts for a contact): the bubbles, and the answer spoken.
 */
public class TalkShowSession extends CommBaseSession {

	public TalkShowSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
		playTTS(mAnswer);
	}
}
