package cn.gardario.vui.database.operation;

import android.content.Context;

import cn.gardario.common.util.LogUtil;

import java.util.LinkedList;

/**
 * Queues save operations and runs them in order on a background thread. The writable helper is
 * opened once per batch and closed when the queue drains.
 */
public class DataBaseSaveOperateCenter {
	public static final String TAG = "DataBaseOperateCenter";

	private LinkedList<IDataBaseSaveOperate> mSaveOperates = new LinkedList<IDataBaseSaveOperate>();
	private Context mContext = null;
	private boolean isRunning = false;

	private Thread mSaveThread = null;

	public DataBaseSaveOperateCenter(Context context) {
		mContext = context;
	}

	public synchronized void addOperate(IDataBaseSaveOperate operate) {
		mSaveOperates.add(operate);

		if (!isRunning) {
			// set here, not in the thread, so a second operation added before it starts joins
			// this batch instead of starting a second saver
			isRunning = true;
			mSaveThread = new Thread(new SyncRunnable());
			mSaveThread.setPriority(Thread.MAX_PRIORITY);
			mSaveThread.setName(TAG);
			mSaveThread.start();
		}
	}

	/**
	 * Checked under the lock addOperate takes: with no operation left the saver closes the helper
	 * and clears isRunning at once, so an operation added after that starts a new saver.
	 */
	private synchronized boolean hasOperate(WritableDatabaseHelper dbHelper) {
		if (mSaveOperates.size() > 0) {
			return true;
		}
		dbHelper.close();
		isRunning = false;
		return false;
	}

	private class SyncRunnable implements Runnable {

		@Override
		public void run() {
			WritableDatabaseHelper dbHelper = WritableDatabaseHelper
					.getInstance(mContext);
			dbHelper.open();
			IDataBaseSaveOperate operate;
			// An operation is removed only after saveData returns. Operations added meanwhile
			// join the same batch, and null entries are skipped.
			while (hasOperate(dbHelper)) {
				synchronized (DataBaseSaveOperateCenter.this) {
					operate = mSaveOperates.getFirst();
				}
				if (operate != null) {
					// the whole save, transaction included, holds the helper's lock: a write
					// from another thread then waits for the lock, not for the connection the
					// transaction keeps while it wants the lock back
					synchronized (dbHelper.mDatabaseLock) {
						try {
							operate.saveData(dbHelper);
						} catch (RuntimeException e) {
							// a save that fails is dropped; the ones after it are still saved
							LogUtil.printStackTrace(e);
						}
					}
				}
				synchronized (DataBaseSaveOperateCenter.this) {
					mSaveOperates.removeFirst();
				}
			}
		}
	}
}
