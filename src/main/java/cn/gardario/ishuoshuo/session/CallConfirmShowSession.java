package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.os.Handler;

import cn.gardario.ishuoshuo.view.CallContentView;

import org.json.JSONObject;

/**
 * One number found: shows the call card and asks to confirm. OK hands "onOK" back to the core,
 * cancel hands "onCancel".
 */
public class CallConfirmShowSession extends CommBaseSession {
	protected CallContentView.ICallContentViewListener mCallContentViewListener;
	protected CallContentView mCallContentView;
	/**
	 * The "result" object of the data: id, name, pic, number, numberAttribution.
	 */
	protected JSONObject mJsonObject;

	public CallConfirmShowSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
		mCallContentViewListener = new CallContentView.ICallContentViewListener() {

			@Override
			public void onOk() {
				cancelTTS();
				onUiProtocal(mOkProtocal);
			}

			@Override
			public void onCancel() {
				cancelTTS();
				onUiProtocal(mCancelProtocal);
			}
		};
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
		mJsonObject = mResultObject;
		mCallContentView = new CallContentView(mContext);
		mCallContentView.setName(getJsonValue(mJsonObject, "name"));
		mCallContentView.setNumber(getJsonValue(mJsonObject, "number"));
		mCallContentView.setAttribution(getJsonValue(mJsonObject, "numberAttribution"));
		mCallContentView.setAvatar(getJsonInt(mJsonObject, "pic"));
		mCallContentView.setListener(mCallContentViewListener);
		startCallAction();
		playTTS(mAnswer);
	}

	protected void startCallAction() {
		mCallContentView.setModeConfirm();
		addSessionView(mCallContentView);
	}
}
