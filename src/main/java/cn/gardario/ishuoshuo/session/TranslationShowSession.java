package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

/**
 * Translation: the answer already holds the translated text, so it is shown and spoken.
 */
public class TranslationShowSession extends CommBaseSession {

	public TranslationShowSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
		playTTS(mAnswer);
	}
}
