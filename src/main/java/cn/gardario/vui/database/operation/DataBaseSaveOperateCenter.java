package cn.gardario.vui.database.operation;

import android.content.Context;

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

	public void addOperate(IDataBaseSaveOperate operate) {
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

	private class SyncRunnable implements Runnable {

		@Override
		public void run() {
			if (mSaveOperates.size() > 0) {
				WritableDatabaseHelper dbHelper = WritableDatabaseHelper
						.getInstance(mContext);
				dbHelper.open();
				IDataBaseSaveOperate operate;
				// An operation is removed only after saveData returns. Operations added meanwhile
				// join the same batch, and null entries are skipped.
				while (mSaveOperates.size() > 0) {
					operate = mSaveOperates.getFirst();
					if (operate != null) {
						// the whole save, transaction included, holds the helper's lock: a write
						// from another thread then waits for the lock, not for the connection the
						// transaction keeps while it wants the lock back
						synchronized (dbHelper.mDatabaseLock) {
							operate.saveData(dbHelper);
						}
					}
					mSaveOperates.removeFirst();
				}
				dbHelper.close();
			}

			isRunning = false;
		}
	}
}
