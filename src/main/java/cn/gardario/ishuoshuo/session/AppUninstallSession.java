package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

/**
 * Same protocol as AppLaunchSession; the chosen app is handed to the system uninstaller.
 */
public class AppUninstallSession extends AppLaunchSession {

	public AppUninstallSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	protected void doAppAction(String packageName, String className) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		mContext.startActivity(intent);
	}
}
