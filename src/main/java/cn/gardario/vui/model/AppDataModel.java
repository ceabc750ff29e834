/*
 * Keeps the list of launchable apps used for name search, loading it from a database table and
 * refreshing it from the package manager. init reads the stored rows; if there are none, an
 * AsyncTask scans the launcher activities, and otherwise a background thread rescans and swaps the
 * scanned list in when the count changed. Each swap rebuilds the pinyin matcher and the name list
 * and hands this object to the save center; saveData clears the table and inserts the current
 * list. searchAppsByName tries exact matches on the Chinese part of each label, then pinyin fuzzy
 * matches. The listener hears onInitDone first, then onDataDone once a list is in place.
 */
package cn.gardario.vui.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.AsyncTask;

import cn.gardario.common.PinyinConverter;
import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.TimeoutPreference;
import cn.gardario.vui.database.operation.BaseDatabaseHelper.APP_COLUMNS;
import cn.gardario.vui.database.operation.DataBaseSaveOperateCenter;
import cn.gardario.vui.database.operation.IDataBaseSaveOperate;
import cn.gardario.vui.database.operation.ReadableDatabaseHelper;
import cn.gardario.vui.database.operation.WritableDatabaseHelper;
import cn.gardario.vui.interfaces.IAppControl;
import cn.gardario.vui.interfaces.IAppOperate;
import cn.gardario.vui.interfaces.IBaseListener;
import cn.gardario.vui.interfaces.IBaseOperate;
import cn.gardario.vui.modes.AppInfo;
import cn.gardario.vui.pinyin.PinyinMatcher;
import cn.gardario.vui.pinyin.StringMatchResult;
import cn.gardario.vui.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class AppDataModel implements IDataBaseSaveOperate, IAppControl {

	public static final String TAG = "AppDataModel";

	private Context mContext = null;
	private DataBaseSaveOperateCenter mSaveCenter = null;
	private IBaseListener mListener = null;
	/**
	 * Kept so that a new scan thread starts only when the previous one is absent or has finished.
	 */
	private Thread mInitWorkThread = null, mWorkThread = null;
	/**
	 * mAppInfoList is what searches, names and saves read; mAppInfoList_Syc collects scan results
	 * and is swapped into mAppInfoList by SaveDatas or initSycApps.
	 */
	private ArrayList<AppInfo> mAppInfoList = new ArrayList<AppInfo>();
	private ArrayList<AppInfo> mAppInfoList_Syc = new ArrayList<AppInfo>();
	/**
	 * Full labels of mAppInfoList, the word list matcher was built from; fuzzy matching is tried
	 * only when this is non-empty.
	 */
	private ArrayList<String> results = null;
	private PinyinMatcher matcher = null;

	private IAppOperate mAppOperate = new IAppOperate() {

		@Override
		public ArrayList<AppInfo> searchAppsByName(String name) {
			ArrayList<AppInfo> result = getAppByName(name);
			// Fuzzy matching runs only when no label matched exactly; any exact hit skips it.
			if (result.size() <= 0) {
				if (results != null && results.size() > 0) {
					List<StringMatchResult> rs = matcher.findWordsFuzzyMatched(name);
					if (rs != null && rs.size() > 0) {
						for (StringMatchResult m : rs) {
							LogUtil.i(TAG,"拼音匹配到的应用名:"+m.term+"...置信度为:"+m.score);
							// Only terms scoring above FUZZYMATCHSCORE count, and the exact
							// matches of every such term are appended, so one query can return
							// apps from several terms.
							if(m != null && m.term.length()>0 && m.score >TimeoutPreference.FUZZYMATCHSCORE){
								ArrayList<AppInfo> resultName = getAppByName(m.term);
								if(resultName.size()>0){
									result.addAll(resultName);
								}
							}
						}
					}
				}
			}
			return result;
		}
	};

	@Override
	public void initComonent(Context context, DataBaseSaveOperateCenter center) {
		this.mContext = context;
		this.mSaveCenter = center;
	}

	@Override
	public void init() {
		LogUtil.d(TAG, "app init startTime:" + MathUtil.getNowTime());
		// Init is reported before any row is read; data readiness comes later through onDataDone.
		if (mListener != null) {
			mListener.onInitDone();
		}

		ReadableDatabaseHelper dbHelper = new ReadableDatabaseHelper(mContext);
		Cursor c = dbHelper.getApp(null, null, null);
		// Rows present: load them, report data at once, then rescan in the background. No rows:
		// the scan runs first and reports data itself.
		if (c != null && c.getCount() > 0) {
			mAppInfoList.clear();
			while (c.moveToNext()) {
				String appLabel = c.getString(APP_COLUMNS.APP_NAME_INDEX);
				String pinyin = c.getString(APP_COLUMNS.APP_NAME_PINYIN_INDEX);
				String packageName = c.getString(APP_COLUMNS.PACKAGE_NAME_INDEX);
				String className = c.getString(APP_COLUMNS.CLASS_NAME_INDEX);
				AppInfo appInfo = new AppInfo(appLabel, pinyin, packageName, className);
				mAppInfoList.add(appInfo);
			}
			if (c != null) {
				c.close();
			}
			if (mListener != null) {
				mListener.onDataDone();
			}
			SycApps();
		} else {
			AsyncSysAppTask appTask = new AsyncSysAppTask();
			appTask.execute();
			if (c != null) {
				c.close();
			}
		}

		dbHelper.close();
		// On the empty-table path the scan may still be running, so this list can be empty and
		// matcher left null until the scan builds it; searches then use exact matching only.
		results = new ArrayList<String>();
		results = getAllAppNames();
		if(results != null && results.size()>0){
			matcher = new PinyinMatcher(results);
		}
		LogUtil.d(TAG, "app init endTime:" + MathUtil.getNowTime());
	}

	@Override
	public void setListener(IBaseListener listener) {
		this.mListener = listener;
	}

	@Override
	public IBaseOperate getOperateInterface() {
		return mAppOperate;
	}

	@Override
	public void release() {
		// do nothing currently
	}

	private class SyncRunnable implements Runnable {

		private boolean hasDiff = true;

		@Override
		public void run() {
			// A fresh list each run: after an earlier SaveDatas, mAppInfoList may be the old scan
			// list, and appending to it would grow the live list.
			mAppInfoList_Syc = new ArrayList<AppInfo>();
			SycSystemApps();
			LogUtil.d(TAG, "SyncRunnable mAppInfoList.size()=" + mAppInfoList.size() + ",mAppInfoList_Syc.size()" + mAppInfoList_Syc.size());
			// Counts only: with 30 stored and 31 scanned, the new list is swapped in and saved;
			// one removal plus one install between runs gives equal counts and keeps the stored
			// list.
			if (mAppInfoList.size() == mAppInfoList_Syc.size()) {
				hasDiff = false;
			} else {
				hasDiff = true;
			}
			if (hasDiff) {
				SaveDatas();
			}
		}

	}

	private class InitSyncRunnable implements Runnable {

		@Override
		public void run() {

			SaveDatas();

		}

	}

	@Override
	public void saveData(WritableDatabaseHelper dbHelper) {
		// Rewrites the table from mAppInfoList: all rows are removed, then each app is inserted
		// inside one transaction, which finally ends even when an insert throws.
		dbHelper.clearAppInfo();
		dbHelper.beginTransaction();
		try {
			LogUtil.d(TAG, "update app size:" + mAppInfoList.size());
			for (AppInfo app : mAppInfoList) {
				dbHelper.insertAppInfo(app);
			}
			dbHelper.setTransactionSuccessful();
		} finally {
			dbHelper.endTransaction();
		}
	}

	private void initSycApps() {
		LogUtil.d(TAG, "initSycApps");
		// Both lists are emptied, so searches see no apps while the scan runs; afterwards the two
		// fields refer to the one scanned list.
		mAppInfoList_Syc.clear();
		mAppInfoList.clear();
		SycSystemApps();
		mAppInfoList = mAppInfoList_Syc;
		matcher = new PinyinMatcher(getAllAppNames());
		results = getAllAppNames();
		if (mListener != null) {
			mListener.onDataDone();
		}

		// The save goes to a separate thread through InitSyncRunnable; if an earlier one is still
		// alive, none is started.
		if (mInitWorkThread == null || !mInitWorkThread.isAlive()) {
			mInitWorkThread = new Thread(new InitSyncRunnable());
			mInitWorkThread.setPriority(Thread.MAX_PRIORITY);
			mInitWorkThread.setName(TAG + "_init");
			mInitWorkThread.start();
		}
	}

	private void SycApps() {
		LogUtil.d(TAG, "SycApps");
		if (mWorkThread == null || !mWorkThread.isAlive()) {
			mWorkThread = new Thread(new SyncRunnable());
			mWorkThread.setPriority(Thread.MAX_PRIORITY);
			mWorkThread.setName(TAG);
			mWorkThread.start();
		}

	}

	/**
	 * Appends without clearing, so callers empty or replace mAppInfoList_Syc first. Each launcher
	 * activity is one entry, so an app with two launcher activities appears twice; the pinyin is
	 * the first spelling from PinyinConverter, or empty when it returns null.
	 */
	private void SycSystemApps() {
		long t1 = System.currentTimeMillis();
		PackageManager packageManager = mContext.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
		for (ResolveInfo resolveInfo : apps) {
			String appLabel = resolveInfo.loadLabel(packageManager).toString();
			String[] pinyins = PinyinConverter.getWordSpell2(appLabel);
			AppInfo appInfo = new AppInfo(appLabel, pinyins == null ? "" : pinyins[0],
					resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
			mAppInfoList_Syc.add(appInfo);
		}
		long t2 = System.currentTimeMillis();
		LogUtil.d(TAG, "Get installed app:" + (t2 - t1));
	}

	private void SaveDatas() {
		LogUtil.d(TAG, "SaveDatas");
		// Both fields now refer to the same list object. The names for fuzzy matching follow it.
		this.mAppInfoList = mAppInfoList_Syc;
		matcher = new PinyinMatcher(getAllAppNames());
		results = getAllAppNames();
		if (mSaveCenter != null) {
			mSaveCenter.addOperate(this);
		}
	}

	/**
	 * Runs initSycApps off the calling thread; the String parameters and the result are unused.
	 */
	private class AsyncSysAppTask extends AsyncTask<String, Integer, String> {

		public AsyncSysAppTask() {
		}

		@Override
		protected String doInBackground(String... params) {
			initSycApps();
			return null;
		}
	}

	/**
	 * Linear scan over mAppInfoList; returns a new list, empty when nothing matches, never null.
	 */
	private ArrayList<AppInfo> getAppByName(String name) {
		ArrayList<AppInfo> result = new ArrayList<AppInfo>();
		for (AppInfo app : mAppInfoList) {
			if (app.mAppLabel != null && app.mAppLabel.length() > 0) {
				// Compares the label without the characters outside the CJK range: "音乐Pro"
				// matches "音乐"; a label with no Chinese never matches a non-empty name.
				String label = app.mAppLabel.replaceAll("[^\u4e00-\u9fa5]", "");
				if (label.equals(name)) {
					result.add(app);
				}
			}
		}
		return result;
	}

	@Override
	public ArrayList<String> getAllAppNames(){
		ArrayList<String> all = new ArrayList<String>();
		for(AppInfo app : mAppInfoList){
			all.add(app.mAppLabel);
		}
		return all;
	}

}
