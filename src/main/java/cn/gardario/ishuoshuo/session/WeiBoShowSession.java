package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.os.Handler;

import cn.gardario.ishuoshuo.R;

import org.json.JSONObject;

import weibo.sdk.WeiboClient;

/**
 * The weibo is confirmed: it is posted to the service chosen while composing, with its image,
 * signing in first when the account is not bound yet. The outcome is shown and spoken.
 */
public class WeiBoShowSession extends CommBaseSession {
	static final String[] BIND_KEYS = { "Key_Weibo_Sina_Bind", "Key_Weibo_Tencent_Bind", "Key_Weibo_Renren_Bind" };

	public WeiBoShowSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
		int clientId = WeiBoInputShowSession.sWeiboClientId;
		String key = BIND_KEYS[clientId];
		if (!mUserPreference.getBoolean(key, false) && WeiboClient.authorize(clientId)) {
			mUserPreference.putBoolean(key, true);
		}
		boolean sent = mUserPreference.getBoolean(key, false)
				&& WeiboClient.update(clientId, getJsonValue(mResultObject, "content"), WeiBoInputShowSession.sWeiboImage);
		WeiBoInputShowSession.sWeiboImage = null;
		String result = mContext.getString(sent ? R.string.weibosdk_send_sucess : R.string.weibosdk_send_failed);
		addSessionAnswerText(result);
		playTTS(mAnswer.equals("") ? result : mAnswer + result);
	}
}
