/*
 * Callers pass their ContentResolver and query arguments unchanged and must treat a null Cursor as
 * failure. Only SQLiteException and SecurityException are caught; any other runtime exception
 * still reaches the caller.
 */
package cn.gardario.vui.database.operation;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import cn.gardario.common.util.LogUtil;

/**
 * ContentResolver query that logs a database or permission failure and returns null.
 */
public class SqliteWrapper {
	private static final String TAG = "SqliteWrapper";

	public static Cursor query(Context context, ContentResolver resolver, Uri uri,
			String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		try {
			// A null returned by the resolver itself is passed through as well.
			return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (SQLiteException e) {
			LogUtil.e(TAG, "Catch a SQLiteException when query: " + e.getMessage());
			return null;
		} catch (SecurityException e) {
			LogUtil.e(TAG, "Catch a SecurityException when query: " + e.getMessage());
			return null;
		}
	}
}
