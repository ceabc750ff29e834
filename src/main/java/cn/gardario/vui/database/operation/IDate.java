/*
 * Column names for the date a row was added and last modified.
 */
package cn.gardario.vui.database.operation;

public interface IDate {

	public static final String DATE_ADDED = "date_added";
	public static final String DATE_MODIFIED = "date_modified";

}
