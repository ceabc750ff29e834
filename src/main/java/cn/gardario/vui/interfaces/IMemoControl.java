/*
 * Memo controller built on a database save center: it reads memos through a Cursor or by int id,
 * counts to-do memos for a time value, and marks, deletes or updates single memos, each write
 * returning a success flag.
 */
package cn.gardario.vui.interfaces;

import android.content.Context;
import android.database.Cursor;

import cn.gardario.vui.database.operation.DataBaseSaveOperateCenter;
import cn.gardario.vui.modes.MemoInfo;

public interface IMemoControl extends IBaseControl {
	public void initComonent(Context ctx, DataBaseSaveOperateCenter center);

	public Cursor getMemoCursor(String selection, String sortOrder);
    
    public MemoInfo getMemo(int id);
	
    public int getToDoMemoCount(long times);

    public boolean markMemoGoOff(int id);

    public boolean deleteMomo(int id);
    
    public boolean updateMemo(MemoInfo info);
}
