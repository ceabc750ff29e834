/*
 * Ends the session with a TALK_SHOW reply for requests sent here: the text comes from an
 * UnsupportMode's general text or a fixed fallback. It is wrapped as {"answer": ...}, output, and
 * the session released. DOMAIN_RECOGNIZER inputs are only logged and get no reply.
 */
package cn.gardario.vui.session.logic;

import cn.gardario.common.util.LogUtil;
import cn.gardario.vui.session.mode.in.BaseInMode;
import cn.gardario.vui.session.mode.in.UnsupportMode;
import cn.gardario.vui.session.mode.out.BaseOutMode;

import org.json.JSONObject;

public class UnsupportSession extends BaseSession {

	public final static String TAG = "UnsupportSession";

	@Override
	public void putMode(BaseInMode mode) {
		LogUtil.e(TAG, ".UnsupportSession.." + mode.getClass());
		if (!"DOMAIN_RECOGNIZER".equals(mode.domain)) {
			BaseOutMode backMode = new BaseOutMode();
			backMode.domain = "SESSION_END";
			backMode.type = "TALK_SHOW";
			String filterWords = null;
			if (mode instanceof UnsupportMode) {
				UnsupportMode unsupportMode = (UnsupportMode) mode;
				filterWords = unsupportMode.getGeneralText();
			}
			// Also covers an UnsupportMode whose general text is null.
			if (filterWords == null) {
				filterWords = "不支持该项功能";
			}
			backMode.data = outPutSession(null, filterWords);
			outputProtocal(backMode.toString());
			release();
		}
	}

	private String outPutSession(String message, String answer) {
		JSONObject obj = new JSONObject();
		putJSONObjectData(obj, "answer", answer);
		return obj.toString();
	}

	@Override
	public boolean isSupported(BaseInMode mode) {
		// Accepts every mode regardless of domain.
		return true;
	}

}
