/*
 * Stores and reads memos through two database helpers. Queries go through a ReadableDatabaseHelper
 * and return a Cursor, a count or a MemoInfo. Each write opens the shared WritableDatabaseHelper
 * instance, makes one call and closes it again. initComonent must run first: reads return null or
 * 0 without it, but writes dereference dbHelper directly.
 */
package cn.gardario.vui.model;

import android.content.Context;
import android.database.Cursor;

import cn.gardario.common.util.LogUtil;
import cn.gardario.vui.database.operation.DataBaseSaveOperateCenter;
import cn.gardario.vui.database.operation.IDataBaseSaveOperate;
import cn.gardario.vui.database.operation.ReadableDatabaseHelper;
import cn.gardario.vui.database.operation.WritableDatabaseHelper;
import cn.gardario.vui.interfaces.IBaseListener;
import cn.gardario.vui.interfaces.IBaseOperate;
import cn.gardario.vui.interfaces.IMemoControl;
import cn.gardario.vui.interfaces.IMemoOperate;
import cn.gardario.vui.modes.MemoInfo;
import cn.gardario.vui.util.MathUtil;

public class MemoDataModel implements IMemoControl {
	public static final String TAG = "MemoDataModel";
	
	private Context mContext = null;
	private DataBaseSaveOperateCenter mSaveCenter = null;
	private ReadableDatabaseHelper dbReader = null;
	private IBaseListener mListener = null;
	/**
	 * Taken from WritableDatabaseHelper.getInstance, so other holders of the instance share it.
	 */
	WritableDatabaseHelper dbHelper = null;

	
	@Override
	public void init() {
		LogUtil.d(TAG, "memo startTime:" + MathUtil.getNowTime());
		
		if (mListener != null) {
			mListener.onInitDone();
		}
		
		LogUtil.d(TAG, "memo endTime:" + MathUtil.getNowTime());
	}

	@Override
	public void setListener(IBaseListener l) {
		mListener = l;
	}
	
	@Override
	public IBaseOperate getOperateInterface() {
		return mMemoOperate;
	}

	@Override
	public void release() {
	}

	@Override
	public void initComonent(Context context, DataBaseSaveOperateCenter mSaveCenter) {
		mContext = context;
		this.mSaveCenter = mSaveCenter;
		dbReader = new ReadableDatabaseHelper(mContext);
		dbHelper = WritableDatabaseHelper.getInstance(mContext);
	}
	
	/**
	 * The operation is passed on only when a save center was supplied to initComonent; otherwise
	 * it is dropped.
	 */
	private void SaveDatas(IDataBaseSaveOperate l){
		LogUtil.d(TAG, "SaveDatas");
		if(mSaveCenter != null){
			mSaveCenter.addOperate(l);
		}
	}
	
	private IMemoOperate mMemoOperate = new IMemoOperate() {

		// The id is captured before close, so the row id from insertMemo is returned after the
		// helper closes.
		@Override
		public long insertMemo(MemoInfo memo) {
			dbHelper.open();
			long id = dbHelper.insertMemo(memo);
            dbHelper.close();
			return id;
		}

	};
	
	@Override
	public Cursor getMemoCursor(final String selection, final String sortOrder) {
		return dbReader != null ? dbReader.getMemo(selection, sortOrder) : null;
	}
	
	@Override
	public int getToDoMemoCount(long nowTime) {
		int todoMemoCount = 0;
		if (dbReader != null) {
		    // Builds the selection by concatenation; for nowTime = 1000 it reads due_time>1000 AND
		    // status=1, counting memos still due that have status 1.
		    Cursor c = dbReader.getMemo(
		            "due_time" + ">" + nowTime + " AND " 
		                    + "status" + "=" + 1, null);
		    // The cursor is closed here after counting, so only the count leaves this method.
		    todoMemoCount = c.getCount();
		    c.close();
        }
		return todoMemoCount;
	}
	
	
	@Override
	public MemoInfo getMemo(int memoId) {
		return dbReader != null ? dbReader.getMemo(memoId) : null;
	}
	
	@Override
	public boolean updateMemo(MemoInfo memo) {
	    dbHelper.open();
        dbHelper.updateMemo(memo);
        dbHelper.close();
		return true;
	}
	
	@Override
	public boolean markMemoGoOff(int memoId) {
	    dbHelper.open();
        dbHelper.markMemoGoOff(memoId);
        dbHelper.close();
		return true;
	}
	
	@Override
	public boolean deleteMomo(int id) {
		dbHelper.open();
        dbHelper.deleteMomo(id);
        dbHelper.close();
		return true;
	}
}
