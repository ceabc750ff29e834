package cn.gardario.ishuoshuo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Test stand-in for a system content provider: one in-memory SQLite table per path, changes
 * reported to the provider's observers. Subclasses give the tables and which path reads which.
 */
public abstract class FakeTableProvider extends ContentProvider {

	private SQLiteDatabase mDb;

	/** CREATE TABLE statements. */
	protected abstract String[] schema();

	/** The table a path reads, and the row filter the path adds (or null); null when unknown. */
	protected abstract String[] table(Uri uri);

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		for (String sql : schema()) {
			mDb.execSQL(sql);
		}
		return true;
	}

	private String where(String[] table, Uri uri, String selection) {
		String id = uri.getLastPathSegment() != null && TextUtils.isDigitsOnly(uri.getLastPathSegment())
				? "_id=" + uri.getLastPathSegment() : null;
		String where = selection;
		for (String part : new String[] { table[1], id }) {
			if (part != null) {
				where = where == null ? part : "(" + where + ") AND " + part;
			}
		}
		return where;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		String[] table = table(uri);
		return table == null ? null : mDb.query(table[0], projection, where(table, uri, selection), args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String[] table = table(uri);
		long id = mDb.insert(table[0], null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		String[] table = table(uri);
		int n = mDb.update(table[0], values, where(table, uri, selection), args);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		String[] table = table(uri);
		int n = mDb.delete(table[0], where(table, uri, selection), args);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
