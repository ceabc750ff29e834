/*
 * Plain holder of four public strings describing an app, all set by the constructor and writable
 * afterwards.
 */
package cn.gardario.vui.modes;

public class AppInfo {
	public String mAppLabel;
	public String mAppLabelPinyin;
	public String mPackageName;
	public String mClassName;

	public AppInfo(String appLabel, String appLabelPinyin, String packageName, String className) {
		this.mAppLabel = appLabel;
		this.mAppLabelPinyin = appLabelPinyin;
		this.mPackageName = packageName;
		this.mClassName = className;
	}
}
