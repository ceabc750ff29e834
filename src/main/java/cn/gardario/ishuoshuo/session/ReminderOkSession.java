package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.os.Handler;

import cn.gardario.common.util.LogUtil;
import cn.gardario.ishuoshuo.MainApplication;
import cn.gardario.ishuoshuo.service.memo.ReminderManager;
import cn.gardario.vui.assistant.IDataControl;
import cn.gardario.vui.modes.MemoInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * Confirmed reminder: result {time, repeat, content}. The memo is stored, switched on, and its
 * alarm registered for the due time ("yyyy-MM-dd HH:mm:ss").
 */
public class ReminderOkSession extends CommBaseSession {

	public ReminderOkSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		MemoInfo memo = new MemoInfo();
		try {
			memo.dueTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(
					getJsonValue(getJSONObject(getJSONObject(jsonObject, "data"), "result"), "time")).getTime();
		} catch (ParseException e) {
			// with no time nothing is stored, so nothing is shown or said
			LogUtil.e(TAG, "reminder time: " + e);
			return;
		}
		super.putProtocol(jsonObject);
		playTTS(mAnswer);
		memo.title = getJsonValue(mResultObject, "content");
		memo.createTime = System.currentTimeMillis();
		memo.status = 1;
		IDataControl dataControl = ((MainApplication) mContext.getApplicationContext()).getDataControl();
		int id = (int) dataControl.insertMemo(memo);
		if (id > 0) {
			new ReminderManager(mContext).register(id, memo.dueTime);
		}
	}
}
