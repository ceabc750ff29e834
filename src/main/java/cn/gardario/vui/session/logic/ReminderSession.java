/*
 * Runs a two-step reminder dialog. A REMINDER request is stored and shown back with confirm and
 * cancel choices. A later DOMAIN_LOCAL confirm then reports the reminder as created or as
 * cancelled, and ends the session. mTime, mRepeateType and mContent carry the request between
 * these calls. DOMAIN_RECOGNIZER text is echoed as a question while the dialog stays open.
 */
package cn.gardario.vui.session.logic;

import cn.gardario.common.DataTool;
import cn.gardario.common.util.LogUtil;
import cn.gardario.vui.session.mode.in.BaseInMode;
import cn.gardario.vui.session.mode.in.LocalMode;
import cn.gardario.vui.session.mode.in.ReminderMode;
import cn.gardario.vui.session.mode.out.BaseOutMode;

import org.json.JSONObject;

/**
 * @类名: ReminderSession
 * @功能描述: 提醒session类
 */
public class ReminderSession extends BaseSession {
	public static final String TAG = "ReminderSession";
	private static final String[] SUPPORT_MODE_DOMAIN = { "REMINDER",
			"DOMAIN_RECOGNIZER", "DOMAIN_LOCAL", "UNKNOWN" };
	/**
	 * These start as empty strings, so a DOMAIN_LOCAL input arriving before any REMINDER reports
	 * empty time, repeat and content.
	 */
	private String mTime = "";
	private String mContent = "";
	private String mRepeateType = "";

	@Override
	public void putMode(BaseInMode inMode) {

		LogUtil.e(TAG, "putMode----------");
		if ("REMINDER".equals(inMode.domain)) {

			ReminderMode reminderMode = (ReminderMode) inMode;
			mRepeateType = reminderMode.repeat;
			mTime = reminderMode.time;
			mContent = reminderMode.content;
			setReminder(mTime, mRepeateType, mContent);

		} else if ("DOMAIN_LOCAL".equals(inMode.domain)) {
			LocalMode localMode = (LocalMode) inMode;
			BaseOutMode sendMode = new BaseOutMode();
			sendMode.domain = "SESSION_END";
			sendMode.origin_type = "REMINDER";
			// A CONFIRM value other than "ok" or "cancel" sends nothing but still releases. Any
			// other local type shows the stored reminder prompt again.
			switch (localMode.getType()) {
			case LocalMode.CONFIRM:
				if (localMode.getConfirmValue().equals("ok")) {
					sendMode.type = "REMINDER_OK";

					// With andService false, the reply keeps the stored fields but drops the onOK
					// and onCancel choices, and says the reminder is being created.
					sendMode.data = containReminderContent(mTime, mRepeateType,
							mContent, false);
					outputProtocal(sendMode.toString());
				} else if (localMode.getConfirmValue().equals("cancel")) {
					sendMode.type = "REMINDER_CANCEL";
					sendMode.data = "{\"answer\":\"提醒操作已经取消\"}";
					outputProtocal(sendMode.toString());
				}
				release();
				break;
			default:
				setReminder(mTime, mRepeateType, mContent);
			}
		} else if ("DOMAIN_RECOGNIZER".equals(inMode.domain)) {
			BaseOutMode sendMode = new BaseOutMode();
			sendMode.domain = "SESSION_SHOW";
			sendMode.type = "TALK_SHOW";
			sendMode.origin_type = "REMINDER";
			JSONObject result = new JSONObject();
			putJSONObjectData(result, "question", inMode.message);
			sendMode.data = result.toString();
			LogUtil.e(TAG, " ReminderSession :-----" + inMode.message);
			outputProtocal(sendMode.toString());
		}

	}

	private JSONObject sendReminder() {
		JSONObject reminderInfo = new JSONObject();
		putJSONObjectData(reminderInfo, "answer", "正在为您创建提醒");
		return reminderInfo;
	}

	private void setReminder(String time, String repeat, String reminder) {
		BaseOutMode sendMode = new BaseOutMode();
		sendMode.domain = "SESSION_SHOW";
		sendMode.type = "REMINDER_SHOW";
		sendMode.origin_type = "REMINDER";
		sendMode.data = containReminderContent(time, repeat, reminder, true);
		outputProtocal(sendMode.toString());
	}

	/**
	 * Builds {answer, result:{time, repeat, content}}. With andService true, the result also gets
	 * onOK and onCancel, each a JSON text stored as a string value and shaped like the
	 * DOMAIN_LOCAL confirm input that putMode handles. Example: andService true gives the answer
	 * "请选择创建提醒或取消提醒" and result.onOK as the escaped string {\"domain\":\"DOMAIN_LOCAL\" ,
	 * \"confirm\":\"ok\" ,...}.
	 */
	private String containReminderContent(String time, String repeat,
			String reminder, boolean andService) {

		String localModeDesc = "{\"answer\":\"请选择创建提醒或取消提醒\" , \"time\":\"{0}\" , \"repeat\":\"{1}\" , \"content\":\"{2}\" ,"
				+ "\"onOK\":\"{\\\"domain\\\":\\\"DOMAIN_LOCAL\\\" , \\\"confirm\\\":\\\"ok\\\" ,\\\"message\\\":\\\"确定\\\"}\" ,"
				+ "\"onCancel\":\"{\\\"domain\\\":\\\"DOMAIN_LOCAL\\\" , \\\"confirm\\\":\\\"cancel\\\" , \\\"message\\\":\\\"取消\\\" }\"}}";
		localModeDesc = DataTool.formatString(localModeDesc, time, repeat,
				reminder);

		JSONObject sendData = new JSONObject();
		JSONObject reminderInfo = new JSONObject();
		putJSONObjectData(reminderInfo, "time", time);
		putJSONObjectData(reminderInfo, "repeat", repeat);
		putJSONObjectData(reminderInfo, "content", reminder);
		String answer;
		if (andService) {
			answer = "请选择创建提醒或取消提醒";
			String okString = "{\"domain\":\"DOMAIN_LOCAL\" , \"confirm\":\"ok\" ,\"message\":\"确定\"}";
			putJSONObjectData(reminderInfo, "onOK", okString);
			String cancelString = "{\"domain\":\"DOMAIN_LOCAL\" , \"confirm\":\"cancel\" , \"message\":\"取消\" }";
			putJSONObjectData(reminderInfo, "onCancel", cancelString);
		} else {
			answer = "正在为您创建提醒";
		}
		putJSONObjectData(sendData, "answer", answer);
		putJSONObjectData(sendData, "result", reminderInfo);

		return sendData.toString();
	}

	/**
	 * UNKNOWN is accepted here, but putMode has no branch for it, so such input is consumed
	 * without output.
	 */
	@Override
	public boolean isSupported(BaseInMode inMode) {
		for (String domain : SUPPORT_MODE_DOMAIN) {
			if (inMode.domain.equals(domain)) {
				return true;
			}
		}
		return false;
	}
}
