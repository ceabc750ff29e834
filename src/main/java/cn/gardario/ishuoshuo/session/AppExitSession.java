package cn.gardario.ishuoshuo.session;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;

/**
 * Same protocol as AppLaunchSession; the chosen app's background processes are ended.
 */
public class AppExitSession extends AppLaunchSession {

	public AppExitSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	protected void doAppAction(String packageName, String className) {
		((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(packageName);
	}
}
