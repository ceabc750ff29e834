/*
 * Wraps a JSON object given to putData into a SESSION_END output of type MULTIPLE_SHOW and emits
 * it. Input passed to putMode is ignored, so putData is this session's only way to produce output.
 */
package cn.gardario.vui.session.logic;

import cn.gardario.vui.session.mode.in.BaseInMode;
import cn.gardario.vui.session.mode.out.BaseOutMode;

import org.json.JSONObject;

public class MultipleDomainSession extends BaseSession {

	public static final String TAG = "MultipleDomainSession";
	private BaseInMode mInMode;

	public void putData(JSONObject json) {
		BaseOutMode outMode = new BaseOutMode();
		outMode.domain = "SESSION_END";
		outMode.type = "MULTIPLE_SHOW";
		outMode.origin_type = "MULTIPLE";
		outMode.data = json.toString();
		outputProtocal(outMode.toString());
	}

	@Override
	public void putMode(BaseInMode mode) {
	}

}
