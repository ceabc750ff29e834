/*
 * Ends a voice session for TV results. A TV-domain mode is turned into one SESSION_END message
 * carrying the mode's own data, after which the session releases itself.
 */
package cn.gardario.vui.session.logic;

import cn.gardario.common.util.LogUtil;
import cn.gardario.vui.session.mode.in.BaseInMode;
import cn.gardario.vui.session.mode.in.TVMode;
import cn.gardario.vui.session.mode.out.BaseOutMode;

public class TVSession extends BaseSession {
	public final static String TAG = "TVSession";

	private static final String[] SUPPORT_MODE_DOMAIN = { "TV",
			"DOMAIN_RECOGNIZER", "DOMAIN_LOCAL", "UNKNOWN" };

	@Override
	public void putMode(BaseInMode mode) {
		LogUtil.e(TAG, "putMode in TVSession..");
		// The other supported domains fall through with no output and no release, which leaves the
		// session open.
		if ("TV".equals(mode.domain)) {
			TVMode tvMode = (TVMode) mode;
			BaseOutMode outMode = new BaseOutMode();
			outMode.domain = "SESSION_END";
			// A null or empty mCode falls back to the TALK_SHOW type.
			outMode.type = tvMode.mCode == null || "".equals(tvMode.mCode) ? "TALK_SHOW" : tvMode.mCode;
			outMode.origin_type = mode.domain;
			outMode.data = tvMode.mData;
			outputProtocal(outMode.toString());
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
