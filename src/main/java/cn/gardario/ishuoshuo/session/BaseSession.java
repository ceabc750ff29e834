package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.gardario.ishuoshuo.view.ISessionView;
import cn.gardario.preference.SessionPreference;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A screen session built by SessionManager for one protocol type. It only holds the context and
 * the manager's handler, so every effect on the screen, the speech and the talk service is posted
 * there with the SessionManager message codes.
 */
public abstract class BaseSession {
	protected Context mContext = null;
	protected Handler mSessionManagerHandler = null;
	/**
	 * False when the session is reused for a follow-up protocol: the texts are not added again.
	 */
	public boolean mIsNeedAddTextView = true;
	private ArrayList<ISessionView> mSessionViews = new ArrayList<ISessionView>();

	/**
	 * A temporary session view built from a layout: it is cleared with the session.
	 */
	protected static class ContentView extends FrameLayout implements ISessionView {

		public ContentView(Context context, int layoutId) {
			super(context);
			LayoutInflater.from(context).inflate(layoutId, this, true);
		}

		@Override
		public boolean isTemporary() {
			return true;
		}

		@Override
		public void release() {
		}
	}

	public BaseSession(Context context, Handler sessionManagerHandler) {
		mContext = context;
		mSessionManagerHandler = sessionManagerHandler;
	}

	public abstract void putProtocol(JSONObject jsonObject);

	public void onTTSEnd() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Releases the session views this session added, which stops their timers.
	 */
	public void release() {
		for (ISessionView view : mSessionViews) {
			view.release();
		}
		mSessionViews.clear();
	}

	public static String getJsonValue(JSONObject jsonObject, String key) {
		if (jsonObject == null || key == null) {
			return "";
		}
		return jsonObject.optString(key, "");
	}

	public static JSONObject getJSONObject(JSONObject jsonObject, String key) {
		if (jsonObject == null || key == null) {
			return null;
		}
		return jsonObject.optJSONObject(key);
	}

	public static JSONArray getJsonArray(JSONObject jsonObject, String key) {
		if (jsonObject == null || key == null) {
			return null;
		}
		return jsonObject.optJSONArray(key);
	}

	public static JSONObject getJSONObject(JSONArray jsonArray, int index) {
		if (jsonArray == null) {
			return null;
		}
		return jsonArray.optJSONObject(index);
	}

	/**
	 * Ids and photo ids come as integer strings; anything else gives 0.
	 */
	public static int getJsonInt(JSONObject jsonObject, String key) {
		try {
			return Integer.parseInt(getJsonValue(jsonObject, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	protected void sendMessage(int what, Object obj) {
		mSessionManagerHandler.sendMessage(mSessionManagerHandler.obtainMessage(what, obj));
	}

	protected void playTTS(String tts) {
		if (tts != null && !tts.equals("")) {
			sendMessage(SessionPreference.MESSAGE_REQUEST_PLAY_TTS, tts);
		}
	}

	protected void cancelTTS() {
		mSessionManagerHandler.sendEmptyMessage(SessionPreference.MESSAGE_REQUEST_CANCEL_TTS);
	}

	protected void addSessionView(View view) {
		if (view instanceof ISessionView && !mSessionViews.contains(view)) {
			mSessionViews.add((ISessionView) view);
		}
		sendMessage(SessionPreference.MESSAGE_ADD_VIEW, view);
	}

	protected void addAnswerView(View view) {
		addSessionView(view);
	}

	protected void addSessionAnswerText(String answer) {
		sendMessage(SessionPreference.MESSAGE_ADD_TEXT, answer);
	}

	protected void addSessionQuestionText(String question) {
		sendMessage(1015, question);
	}

	/**
	 * Hands a protocol from the screen to the talk service. The core takes an array of objects,
	 * while the protocols carried in the data come as a bare object, an array of objects or an
	 * array of strings holding objects.
	 */
	protected void onUiProtocal(String protocal) {
		if (protocal == null || protocal.trim().equals("")) {
			return;
		}
		String text = protocal.trim();
		try {
			JSONArray array = new JSONArray();
			if (text.startsWith("{")) {
				array.put(new JSONObject(text));
			} else {
				JSONArray in = new JSONArray(text);
				for (int i = 0; i < in.length(); i++) {
					Object item = in.get(i);
					array.put(item instanceof String ? new JSONObject((String) item) : item);
				}
			}
			text = array.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendMessage(1016, text);
	}
}
