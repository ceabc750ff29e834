/*
 * Speaks the answer and, when the result holds a url, adds a link view and opens the page at once;
 * the link calls openWeb again with the url kept in mUrl. An empty url leaves only the spoken
 * answer.
 */
package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import cn.gardario.common.util.LogUtil;
import cn.gardario.ishuoshuo.R;

import org.json.JSONObject;

/**
 * Web result: speaks the answer and opens result.url in the browser. A link stays in the
 * conversation to open the page again.
 */
public class WebShowSession extends CommBaseSession {
	private String mUrl = "";

	public WebShowSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
		playTTS(mAnswer);
		mUrl = getJsonValue(mResultObject, "url");
		if (mUrl.equals("")) {
			return;
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.web_content_view, null);
		view.findViewById(R.id.textViewViewWeb).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openWeb();
			}
		});
		addSessionView(view);
		openWeb();
	}

	private void openWeb() {
		LogUtil.d(TAG, "openWeb:" + mUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
		// Needed because mContext may not be an Activity; starting an activity from any other
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
