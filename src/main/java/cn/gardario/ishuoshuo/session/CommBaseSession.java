/*
 * Parses the envelope every session shares and keeps its parts in fields for subclasses.
 * Subclasses call super.putProtocol first, then read mResultObject, mAnswer and the onOK and
 * onCancel protocols. A missing level gives null objects and empty strings rather than an error,
 * because each getter stops at a null parent. When speech ends in a SESSION_SHOW domain with the
 * loop setting on, the microphone is started again.
 */
package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.os.Handler;

import cn.gardario.common.util.LogUtil;
import cn.gardario.ishuoshuo.preference.UserPreference;
import cn.gardario.preference.SessionPreference;

import org.json.JSONObject;

/**
 * Reads the common part of a protocol: {"domain","type","data":{answer,question,result:{onOK,
 * onCancel,...}}}. It shows the question and the answer but does not speak; subclasses do.
 */
public class CommBaseSession extends BaseSession {
	static String TAG = "CommBaseSession";
	protected String mSessionStatus = null;
	protected String mType = null;
	protected JSONObject mDataObject = null;
	protected JSONObject mResultObject = null;
	protected String mAnswer = null;
	protected String mQuestion = null;
	protected String mOkProtocal = null;
	protected String mCancelProtocal = null;
	protected UserPreference mUserPreference = null;

	CommBaseSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
		mUserPreference = new UserPreference(context);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		LogUtil.d(TAG, "putProtocol:" + jsonObject);
		// The "domain" value is kept as the session status that onTTSEnd checks.
		mSessionStatus = getJsonValue(jsonObject, "domain");
		mType = getJsonValue(jsonObject, "type");
		mDataObject = getJSONObject(jsonObject, "data");
		mAnswer = getJsonValue(mDataObject, "answer");
		mQuestion = getJsonValue(mDataObject, "question");
		mResultObject = getJSONObject(mDataObject, "result");
		mOkProtocal = getJsonValue(mResultObject, "onOK");
		mCancelProtocal = getJsonValue(mResultObject, "onCancel");
		// A reused session skips the texts so the question and answer are not shown twice, while
		// the fields above are still refreshed.
		if (mIsNeedAddTextView) {
			if (!mQuestion.equals("")) {
				addSessionQuestionText(mQuestion);
			}
			if (!mAnswer.equals("")) {
				addSessionAnswerText(mAnswer);
			}
		}
	}

	/**
	 * Stops the speech and the talk and drops the session's timers.
	 */
	public void cancelSession() {
		cancelTTS();
		// The talk is cancelled through the manager's handler like the speech; release then frees
		// the session views this session added.
		mSessionManagerHandler.sendEmptyMessage(SessionPreference.MESSAGE_CANCEL_TALK);
		release();
	}

	@Override
	public void onTTSEnd() {
		// The constant comes first so a null status, before any putProtocol, gives false instead
		// of throwing.
		if ("SESSION_SHOW".equals(mSessionStatus) && mUserPreference.getAutoStartMicInLoop()) {
			mSessionManagerHandler.sendEmptyMessage(SessionPreference.MESSAGE_START_TALK);
		}
	}
}
