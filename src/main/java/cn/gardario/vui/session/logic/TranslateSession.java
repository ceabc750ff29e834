/*
 * Closes a translation session with one output message. A TRANSLATION mode yields a
 * TRANSLATION_SHOW message and DOMAIN_RECOGNIZER is ignored. Any other domain gets a fixed apology
 * answer, and both messages are sent as SESSION_END followed by release.
 */
package cn.gardario.vui.session.logic;

import cn.gardario.common.DataTool;
import cn.gardario.vui.session.mode.in.BaseInMode;
import cn.gardario.vui.session.mode.in.TranslateMode;
import cn.gardario.vui.session.mode.out.BaseOutMode;

public class TranslateSession extends BaseSession {

	public final static String TAG = "TranslationSession";

	private final static String[] SUPPORT_MODE_DOMAIN = { "TRANSLATION",
			"DOMAIN_RECOGNIZER", "DOMAIN_LOCAL", "UNKNOWN" };

	@Override
	public void putMode(BaseInMode inMode) {
		if ("TRANSLATION".equals(inMode.domain)) {
			TranslateMode mInMode = (TranslateMode) inMode;
			BaseOutMode mOutMode = new BaseOutMode();
			mOutMode.domain = "SESSION_END";
			mOutMode.type = "TRANSLATION_SHOW";
			mOutMode.origin_type = "TRANSLATION";
			// The template puts the answer inside quotes and the result without quotes, so
			// resultData is inserted as a JSON value rather than as a string.
			mOutMode.data = DataTool.formatString("{\"answer\":\"{0}\" , \"result\":{1}}", mInMode.answerText, mInMode.resultData);
			outputProtocal(mOutMode.toString());
			release();
		} else if (!"DOMAIN_RECOGNIZER".equals(inMode.domain)) {
			BaseOutMode mOutMode = new BaseOutMode();
			mOutMode.domain = "SESSION_END";
			mOutMode.type = "Translate";
			// This fallback sets no origin_type, unlike the TRANSLATION branch.
			mOutMode.data = "{\"answer\":\"抱歉，我不能理解你的意思\"}";
			outputProtocal(mOutMode.toString());
			release();
		}

	}
	@Override
	public boolean isSupported(BaseInMode mInMode) {
		boolean supported = false;
		String domain = mInMode.domain;
		for (String mSupportDomain : SUPPORT_MODE_DOMAIN) {
			if (mSupportDomain.equals(domain)) {
				supported = true;
				break;
			}
		}
		return supported;
	}
}
