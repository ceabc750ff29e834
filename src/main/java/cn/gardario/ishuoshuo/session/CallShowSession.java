/*
 * Shows the call confirmation view for a call request from the protocol JSON. OK dials the number
 * with ACTION_CALL, and cancel cancels the session and speaks a cancel notice. Both paths report
 * the session as done. When the prompt finishes speaking, the microphone either restarts in the
 * loop or a countdown begins.
 */
package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import cn.gardario.ishuoshuo.model.PhoneNumberInfo;
import cn.gardario.ishuoshuo.view.CallContentView;
import cn.gardario.preference.SessionPreference;

import org.json.JSONObject;

public class CallShowSession extends CallConfirmShowSession {

	public CallShowSession(Context context, Handler handle) {
		super(context, handle);
		mCallContentViewListener = new CallContentView.ICallContentViewListener() {

			@Override
			public void onOk() {
				// Only the number goes into the tel: URI; the attribution is stored on phoneInfo
				// but is not used for dialing.
				String number = BaseSession.getJsonValue(mJsonObject, "number");
				PhoneNumberInfo phoneInfo = new PhoneNumberInfo();
				phoneInfo.setNumber(number);
				phoneInfo.setAttribution(BaseSession.getJsonValue(mJsonObject, "numberAttribution"));
				// ACTION_CALL places the call at once, without a dialer confirmation.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneInfo.getNumber()));
				mContext.startActivity(intent);
				mSessionManagerHandler.sendEmptyMessage(SessionPreference.MESSAGE_SESSION_DONE);
			}

			@Override
			public void onCancel() {
				cancelSession();
				// MESSAGE_SESSION_DONE is sent on both the OK path and the cancel path.
				mSessionManagerHandler.sendEmptyMessage(SessionPreference.MESSAGE_SESSION_DONE);
				mAnswer = "操作已取消";
				addSessionAnswerText(mAnswer);
				playTTS(mAnswer);
			}
		};
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
	}

	@Override
	public void onTTSEnd() {
		super.onTTSEnd();
		if (mUserPreference.getAutoStartMicInLoop()) {
			// With auto mic in loop, the session manager starts listening again instead of using
			// the countdown.
			mSessionManagerHandler.sendEmptyMessage(SessionPreference.MESSAGE_START_TALK);
		} else {
			// Starts the view's countdown with 3000, which is in milliseconds.
			mCallContentView.startCountDownTimer(3000);
		}
	}

	@Override
	protected void startCallAction() {
		// Shows the view in normal mode before adding it to the session.
		mCallContentView.setModeNomal();
		addSessionView(mCallContentView);
	}

}
