/*
 * Shows a reminder's content and due time with save and cancel buttons. Each button stops speech,
 * then sends the base session's mOkProtocal or mCancelProtocal through onUiProtocal.
 */
package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.gardario.ishuoshuo.R;

import org.json.JSONObject;

/**
 * Reminder to confirm: result {time, repeat, content, onOK, onCancel}. Save sends onOK, cancel
 * sends onCancel.
 */
public class ReminderConfirmSession extends CommBaseSession {

	public ReminderConfirmSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
		playTTS(mAnswer);
		// The texts set below come straight from the result, so a missing field shows as whatever
		// getJsonValue returns for it.
		View view = new ContentView(mContext, R.layout.memo_content_view);
		((TextView) view.findViewById(R.id.textViewMemoTitle)).setText(getJsonValue(mResultObject, "content"));
		((TextView) view.findViewById(R.id.textViewMemoDueDate)).setText(getJsonValue(mResultObject, "time"));
		view.findViewById(R.id.btnSaveMemo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Speech is cut before replying, so the confirmation prompt does not talk over the
				// next step.
				cancelTTS();
				onUiProtocal(mOkProtocal);
			}
		});
		view.findViewById(R.id.btnCancelMemo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelTTS();
				onUiProtocal(mCancelProtocal);
			}
		});
		addSessionView(view);
	}
}
