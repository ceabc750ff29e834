package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.gardario.ishuoshuo.R;

import org.json.JSONObject;

/**
 * The core is working (recognition done, a search running): the question, then a spinner with
 * the answer and a cancel button that hands "onCancel" of the data back.
 */
public class WaitingSession extends CommBaseSession {

	public WaitingSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		boolean isNeedAddTextView = mIsNeedAddTextView;
		// The answer goes into the waiting view, which leaves with the next result.
		mIsNeedAddTextView = false;
		super.putProtocol(jsonObject);
		mIsNeedAddTextView = isNeedAddTextView;
		if (mIsNeedAddTextView && !mQuestion.equals("")) {
			addSessionQuestionText(mQuestion);
		}
		mCancelProtocal = getJsonValue(mDataObject, "onCancel");

		ContentView view = new ContentView(mContext, R.layout.waiting_content_view);
		TextView content = (TextView) view.findViewById(R.id.textViewContent);
		content.setText(mAnswer);
		content.setVisibility(mAnswer.equals("") ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelTTS();
				onUiProtocal(mCancelProtocal);
			}
		});
		addSessionView(view);
		playTTS(mAnswer);
	}
}
