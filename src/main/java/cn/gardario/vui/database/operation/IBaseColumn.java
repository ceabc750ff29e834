/*
 * Names the _id column and a zero _COUNT value as shared column constants.
 */
package cn.gardario.vui.database.operation;

public interface IBaseColumn {
	public final static String _ID = "_id";
	public final static int _COUNT = 0;
}
