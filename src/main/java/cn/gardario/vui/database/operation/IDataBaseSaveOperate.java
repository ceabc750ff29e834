/*
 * One pending database write, carried out with a writable helper passed in.
 */
package cn.gardario.vui.database.operation;

public interface IDataBaseSaveOperate {
	public void saveData(WritableDatabaseHelper dbHelper);
}
