/*
 * String keys naming a directory column and a display-name column.
 */
package cn.gardario.vui.database.operation;

public interface IBasePath {
	public static final String _DIR = "_dir";
	public static final String _DISPLAY_NAME = "_display_name";
}
