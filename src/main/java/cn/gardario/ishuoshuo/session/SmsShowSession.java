/*
 * Sends the confirmed text message and reports the outcome by toast. putProtocol fills in a
 * default answer when none came, speaks it, registers mSentReceiver for the sent broadcast, then
 * sends the text as one message or as parts. A queued toast follows at once, and the receiver
 * later shows sent or failed from the broadcast's result code.
 */
package cn.gardario.ishuoshuo.session;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.SmsManager;
import android.widget.Toast;

import cn.gardario.common.util.LogUtil;
import cn.gardario.ishuoshuo.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The SMS is confirmed: it is sent to "number" with "content", split into parts when long.
 */
public class SmsShowSession extends CommBaseSession {
	private static final String ACTION_SMS_SENT = "cn.gardario.ishuoshuo.SMS_SENT";

	/**
	 * Unregisters itself on the first sent broadcast, so each send reports only once.
	 */
	private BroadcastReceiver mSentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			context.unregisterReceiver(this);
			mSentReceiver = null;
			Toast.makeText(context, getResultCode() == Activity.RESULT_OK ? R.string.smsMessageSent : R.string.failed,
					Toast.LENGTH_SHORT).show();
		}
	};

	public SmsShowSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
		String number = getJsonValue(mResultObject, "number");
		String content = getJsonValue(mResultObject, "content");
		if (mAnswer.equals("")) {
			mAnswer = mContext.getString(R.string.send_sms_answer);
			addSessionAnswerText(mAnswer);
		}
		playTTS(mAnswer);
		LogUtil.d(TAG, "send sms to " + number);

		SmsManager smsManager = SmsManager.getDefault();
		// Registered before the send so the sent broadcast cannot be missed; setPackage keeps that
		// broadcast inside this app.
		mContext.getApplicationContext().registerReceiver(mSentReceiver, new IntentFilter(ACTION_SMS_SENT));
		PendingIntent sentIntent = PendingIntent.getBroadcast(mContext, 0,
				new Intent(ACTION_SMS_SENT).setPackage(mContext.getPackageName()), 0);
		// 70 characters is the size of one message in the 16-bit encoding that Chinese text needs,
		// so longer text goes as parts.
		if (content.length() > 70) {
			ArrayList<String> parts = smsManager.divideMessage(content);
			ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
			for (int i = 0; i < parts.size(); i++) {
				// Only the last part carries the sent intent, so the receiver fires once for the
				// whole message; three parts give [null, null, sentIntent].
				sentIntents.add(i == parts.size() - 1 ? sentIntent : null);
			}
			smsManager.sendMultipartTextMessage(number, null, parts, sentIntents, null);
		} else {
			try {
				smsManager.sendTextMessage(number, null, content, sentIntent, null);
			} catch (IllegalArgumentException e) {
				// An empty text or number is refused: a failed send.
				mContext.getApplicationContext().unregisterReceiver(mSentReceiver);
				Toast.makeText(mContext, R.string.failed, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Reached on both send paths and means only that the system took the message.
		Toast.makeText(mContext, R.string.smsMessageQueued, Toast.LENGTH_SHORT).show();
	}
}
