/*
 * Answers the first input of an exchange with a SESSION_BEGIN waiting message that echoes the
 * user's message, then releases itself at once. It keeps that input for getMode, reports
 * DOMAIN_RECOGNIZER as its domain and accepts nothing through isSupported.
 */
package cn.gardario.vui.session.logic;

import cn.gardario.vui.session.mode.in.BaseInMode;
import cn.gardario.vui.session.mode.out.WaitingMode;

public class InitSession extends BaseSession {
	
	public static final String TAG = "InitSession";
	
	private BaseInMode mode = null;

	@Override
	public void putMode(BaseInMode mode) {
		this.mode = mode;
		WaitingMode waitingMode = new WaitingMode();
		waitingMode.domain = "SESSION_BEGIN";
		waitingMode.answer = "等等，让我想一想...";
		waitingMode.question = mode.message;
		outputProtocal(waitingMode.toString());
		release();
	}

	@Override
	public boolean isSupported(BaseInMode mode) {
		return false;
	}
	

	@Override
	public String getDomain() {
		return "DOMAIN_RECOGNIZER";
	}

	public BaseInMode getMode() {
		return mode;
	}

}
