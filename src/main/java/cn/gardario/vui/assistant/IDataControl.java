/*
 * Contract for reading, changing, counting and deleting memos by id or query, and for finding a
 * contact by phone number. The implementation supplies the Cursor and model objects.
 */
package cn.gardario.vui.assistant;

import android.database.Cursor;
import cn.gardario.vui.modes.ContactInfo;
import cn.gardario.vui.modes.MemoInfo;

/**
 * Memo and contact data offered to the UI by VoiceAssistant.getDataControl().
 */
public interface IDataControl {
	public boolean updateMemo(MemoInfo memo);

	public boolean markMemoGoOff(int id);

	public int getToDoMemoCount(long time);

	public Cursor getMemoCursor(String selection, String sortOrder);

	public MemoInfo getMemo(int id);

	public boolean deleteMomo(int id);

	public long insertMemo(MemoInfo memo);

	public ContactInfo searchContactsByNumber(String number);
}
