/*
 * Acts on an app named by the talk service's result. With a single match, the result's package and
 * class names go straight to doAppAction. With an applications array, a pick list of each app's
 * name and installed icon is shown, and the chosen row's onSelected protocol is sent back to the
 * core; the core's next reply names a single app. Subclasses keep this flow and replace only
 * doAppAction. The answer is spoken before either branch runs.
 */
package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardario.common.util.LogUtil;
import cn.gardario.ishuoshuo.R;
import cn.gardario.ishuoshuo.view.PickBaseView;
import cn.gardario.preference.SessionPreference;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts an app: result {app_name, package_name, class_name}. With several matches, result
 * {applications:[{appName, packageName, className, onSelected}]} is offered for a pick.
 */
public class AppLaunchSession extends CommBaseSession {

	/**
	 * These are parallel lists filled in row order, so entry i of each belongs to pick row i.
	 */
	private ArrayList<String> mPackageNames = new ArrayList<String>();
	private ArrayList<String> mClassNames = new ArrayList<String>();
	private ArrayList<String> mSelectProtocals = new ArrayList<String>();

	/**
	 * The pick goes to the talk service, whose reply names the picked app to act on.
	 */
	private PickBaseView.IPickListener mPickListener = new PickBaseView.IPickListener() {

		@Override
		public void onPickCancel() {
			cancelTTS();
			onUiProtocal(SessionPreference.PROTOCAL_CANCEL);
		}

		@Override
		public void onItemPicked(int position) {
			cancelTTS();
			// The position indexes mSelectProtocals. For example, picking the second row sends the
			// second app's onSelected text to the core.
			onUiProtocal(mSelectProtocals.get(position));
		}
	};

	public AppLaunchSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
		playTTS(mAnswer);
		JSONArray applications = getJsonArray(mResultObject, "applications");
		if (applications == null) {
			String packageName = getJsonValue(mResultObject, "package_name");
			// An empty package name, from a missing key or a missing result, leads to no action.
			// The class name may be empty and is passed on as it is.
			if (!packageName.equals("")) {
				doAppAction(packageName, getJsonValue(mResultObject, "class_name"));
			}
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(mContext);
		PackageManager packageManager = mContext.getPackageManager();
		PickBaseView pickView = new PickBaseView(mContext);
		// Missing fields become empty strings through getJsonValue, so a malformed entry still
		// adds a row with blank text.
		for (int i = 0; i < applications.length(); i++) {
			JSONObject app = getJSONObject(applications, i);
			String packageName = getJsonValue(app, "packageName");
			mPackageNames.add(packageName);
			mClassNames.add(getJsonValue(app, "className"));
			mSelectProtocals.add(getJsonValue(app, "onSelected"));
			View item = inflater.inflate(R.layout.pickview_item_app, pickView, false);
			((TextView) item.findViewById(R.id.textViewAppName)).setText(getJsonValue(app, "appName"));
			try {
				((ImageView) item.findViewById(R.id.imageViewAppIcon)).setImageDrawable(packageManager
						.getApplicationIcon(packageName));
			} catch (PackageManager.NameNotFoundException e) {
				// An app that is not installed keeps the layout's default icon, and the list goes
				// on.
				LogUtil.e(TAG, "no icon for " + packageName);
			}
			pickView.addItem(item);
		}
		pickView.setPickListener(mPickListener);
		addSessionView(pickView);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because mContext need not be an activity. Starting without
	 * it from a non-activity context throws.
	 */
	protected void doAppAction(String packageName, String className) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(packageName, className);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
