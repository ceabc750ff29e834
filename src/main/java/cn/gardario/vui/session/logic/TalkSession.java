/*
 * Produces a single closing talk reply. The reply is chosen by the type fixed at construction, not
 * by the incoming mode's domain. putMode casts the mode to the class that type expects, builds a
 * JSON answer, sends it as a SESSION_END message and then releases the session. isSupported checks
 * only the domain list and never looks at the type.
 */
package cn.gardario.vui.session.logic;

import cn.gardario.vui.session.mode.in.BaseInMode;
import cn.gardario.vui.session.mode.in.LocalMode;
import cn.gardario.vui.session.mode.in.MaybeSearchMode;
import cn.gardario.vui.session.mode.in.TalkMode;
import cn.gardario.vui.session.mode.out.BaseOutMode;

import org.json.JSONObject;

public class TalkSession extends BaseSession {
	public final static String TAG = "TalkSession";
	/**
	 * Holds one of the type constants below. -1, or any value not listed, reaches the default
	 * branch, which sends a message with only the domain set.
	 */
	private int type = -1;
	public final static int CONVERSION_TYPE = 0;
	public final static int ERROR_TYPE = 1;
	public final static int MAYBE_SEARCH_TYPE = 2;
	public final static int CANCEL_TYPE = 3;
	public final static int OK_TYPE = 4;
	public final static int BACK_KEY = 5;
	public final static int SEND_TYPE = 6;
	public final static int lOCAL_TYPE = 7;
	public final static int UNKNOW_TYPE = 8;

	private static final String[] SUPPORT_MODE_DOMAIN = { "DOMAIN_ERROR",
			"UNKNOWN", "MAYBE_SEARCH" };

	/**
	 * The type must match the mode later passed to putMode, because each case casts to a specific
	 * class and a mismatch throws ClassCastException.
	 */
	public TalkSession(int type) {
		this.type = type;
	}

	@Override
	public void putMode(BaseInMode mode) {
		BaseOutMode outMode = new BaseOutMode();
		String tempData = null;
		outMode.domain = "SESSION_END";
		switch (type) {
		case CONVERSION_TYPE:

			TalkMode conversionMode = (TalkMode) mode;
			outMode.type = "TALK_SHOW";
			outMode.data = outPutSession(conversionMode.getMessage(), "对不起，无法识别结果");
			break;
		case ERROR_TYPE:
			TalkMode errorMode = (TalkMode) mode;
			outMode.type = "ERROR_SHOW";
			outMode.data = outPutSession(errorMode.getMessage(), "服务器识别异常");
			break;
		case MAYBE_SEARCH_TYPE:
			MaybeSearchMode maybeSearchMode = (MaybeSearchMode) mode;
			maybeSearchMode.getKeyword();
			outMode.type = "TALK_SHOW";
			// The answer comes entirely from the mode's unsupported text, with no fixed fallback.
			outMode.data = outPutSession(null, maybeSearchMode.getUnSupportText());
			break;
		case CANCEL_TYPE:
			LocalMode cancelMode = (LocalMode) mode;
			outMode.type = "TALK_SHOW";
			outMode.data = outPutSession(cancelMode.getMessage(), "操作已取消");
			break;
		case OK_TYPE:
			LocalMode okMode = (LocalMode) mode;
			outMode.type = "TALK_SHOW";
			outMode.data = outPutSession(okMode.getMessage(), "正在为您准备");
			break;
		case BACK_KEY:
			outMode.type = "TALK_SHOW";
			outMode.data = outPutSession(null, "操作已取消");
			break;
		case SEND_TYPE:
			outMode.type = "TALK_SHOW";
			outMode.data = outPutSession(null, "正在帮你发送");
			break;
		case lOCAL_TYPE:
			outMode.type = "TALK_SHOW";
			outMode.data = outPutSession(null, "不能识别你说的是什么意思");
			break;
		case UNKNOW_TYPE:
			TalkMode unknowMode = (TalkMode) mode;
			 outMode.type="TALK_SHOW";
			 tempData = unknowMode.getGeneralText();
			 // Falls back to a fixed phrase only when the general text is null. An empty string is
			 // passed through as the answer.
			 outMode.data= outPutSession(null, tempData == null ? "听不懂你说的是什么意思" :tempData);

			break;
		default:
			break;
		}
		// Every path, including default, outputs and then releases, so a TalkSession handles
		// exactly one mode.
		outputProtocal(outMode.toString());
		release();

	}

	// Only the answer text is written; the message is not used.
	private String outPutSession(String message,String answer) {
		JSONObject jsonObj = new JSONObject();
		putJSONObjectData(jsonObj, "answer",answer);
		return jsonObj.toString();
	}

	@Override
	public boolean isSupported(BaseInMode mInMode) {
		boolean supported = false;
		String domain = mInMode.domain;
		for (String mSupportDomain : SUPPORT_MODE_DOMAIN) {
			if (domain.equals(mSupportDomain)) {
				supported = true;
				break;
			}
		}
		return supported;
	}

}
