/*
 * Reads contacts, phone numbers, memos and app names from the database defined by
 * BaseDatabaseHelper. Most queries first call open(), which fetches a readable handle into
 * mSQLiteDatabase only when none is open. They return a Cursor that the caller must close; the
 * count and list helpers close theirs before returning. Name mappings and phones are linked by
 * hand: getPhones(int) reads contact_id and contact_type from a name_mapping row, then queries
 * phones with them.
 */
package cn.gardario.vui.database.operation;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.BaseColumns;
import android.text.TextUtils;

import cn.gardario.vui.modes.MemoInfo;

import java.util.ArrayList;
import java.util.List;

public class ReadableDatabaseHelper extends BaseDatabaseHelper {
	public static final String TAG = "ReadableDatabaseHelper";

	public ReadableDatabaseHelper(Context context) {
		super(context);
	}

	public synchronized boolean isOpen() {
		return mSQLiteDatabase != null && mSQLiteDatabase.isOpen();
	}

	/**
	 * Fetches a handle only when it is missing or closed, so calling it before every query reuses
	 * one handle.
	 */
	public synchronized void open() {
		if (!isOpen()) {
			mSQLiteDatabase = getReadableDatabase();
		}
	}

	@Override
	public synchronized void close() {
		// super.close closes the helper's cached database first. The handle is then closed if
		// still open and cleared, so the next open() fetches a fresh one.
		super.close();
		if (isOpen()) {
			mSQLiteDatabase.close();
			mSQLiteDatabase = null;
		}
	}
	
	/**
	 * A null projection returns every column, so callers may read rows by MEMO_COLUMNS positions.
	 * The selection is used as raw SQL with no bound arguments.
	 */
	public Cursor getMemo(String selection, String orderBy) {
		open();
		return mSQLiteDatabase.query(DB_TABLE_MEMO, null, selection, null,
				null, null, orderBy);
	}

	/**
	 * When no row has this id, the returned MemoInfo keeps its default field values rather than
	 * being null, so a miss shows only through those defaults.
	 */
	public MemoInfo getMemo(int memoId) {
		MemoInfo memoInfo = new MemoInfo();
		Cursor cursor = getMemo(BaseColumns._ID + "=" + memoId, null);
		if (cursor.moveToNext()) {
			memoInfo.id = cursor.getInt(MEMO_COLUMNS.ID_INDEX);
			memoInfo.createTime = cursor.getLong(MEMO_COLUMNS.CREATE_TIME_INDEX);
			memoInfo.dueTime = cursor.getLong(MEMO_COLUMNS.DUE_TIME_INDEX);
			memoInfo.status = cursor.getInt(MEMO_COLUMNS.STATUS_INDEX);
			memoInfo.title = cursor.getString(MEMO_COLUMNS.TITLE_INDEX);
			memoInfo.note = cursor.getString(MEMO_COLUMNS.NOTE_INDEX);
		}
		cursor.close();
		return memoInfo;
	}
	
	/**
	 * pinyin is bound as an argument. String.valueOf turns a null into the text "null", which is
	 * then matched literally. With isNeedPhoneNumber set, rows must also have has_phone_number
	 * equal to 1.
	 */
	public Cursor getNameMappingByPinyin(String pinyin, boolean isNeedPhoneNumber) {
		open();
		return mSQLiteDatabase.query(DB_TABLE_NAME_MAPPING, null, NAME_MAPPING_COLUMNS.PIN_YIN + "=?" + (isNeedPhoneNumber ? " AND " + NAME_MAPPING_COLUMNS.HAS_PHONE_NUMBER + "=1" : ""),
				new String[] { String.valueOf(pinyin) }, null, null, null, null);
	}

	public Cursor getNameMappingRecord(int id) {
		open();
		return mSQLiteDatabase.query(DB_TABLE_NAME_MAPPING, null,
				BaseColumns._ID + " = " + id, null, null, null, null);
	}

	public Cursor getNameMappingRecord(long contactId, int contactType) {
		open();
		return mSQLiteDatabase.query(DB_TABLE_NAME_MAPPING, null,
				NAME_MAPPING_COLUMNS.CONTACT_ID + " = " + contactId + " AND "
						+ NAME_MAPPING_COLUMNS.CONTACT_TYPE + "=" + contactType,
				null, null, null, null);
	}

	public Cursor getNameMappingRecord(long contactId) {
		open();
		return mSQLiteDatabase.query(DB_TABLE_NAME_MAPPING, null,
				NAME_MAPPING_COLUMNS.CONTACT_ID + " = " + contactId, null,
				null, null, null);
	}

	public Cursor queryNameMapping(String[] columns, String selection,
			String orderBy) {
		open();
		return mSQLiteDatabase.query(DB_TABLE_NAME_MAPPING, columns, selection,
				null, null, null, orderBy);
	}

	/**
	 * With isNeedPhoneNumber false the selection stays null, which returns every name_mapping row.
	 */
	public Cursor getNameMappingRecords(boolean isNeedPhoneNumber) {
		String selection = null;
		if (isNeedPhoneNumber) {
			selection = NAME_MAPPING_COLUMNS.HAS_PHONE_NUMBER + "=1";
		}
		return queryNameMapping(null, selection, null);
	}
	
	public int getPhoneContactCount() {
		int count = 0;
		// Only _id is fetched, since just the row count is used; this counts rows whose
		// contact_type is 1.
		Cursor cursor = queryNameMapping(new String[]{BaseColumns._ID}, NAME_MAPPING_COLUMNS.CONTACT_TYPE + "=1", null);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}
	
	public int getSIMContactCount() {
		int count = 0;
		// Same count as getPhoneContactCount, for rows whose contact_type is 2.
		Cursor cursor = queryNameMapping(new String[]{BaseColumns._ID}, NAME_MAPPING_COLUMNS.CONTACT_TYPE + "=2", null);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	public Cursor getPhones(String selection, String orderBy) {
		open();
		return mSQLiteDatabase.query(DB_TABLE_PHONES, null, selection, null,
				null, null, orderBy);
	}

	public Cursor getPhones(long contactId, int contactType, String orderBy) {
		String selection = PHONES_COLUMNS.CONTACT_ID + " = " + contactId
				+ " AND " + PHONES_COLUMNS.CONTACT_TYPE + "=" + contactType;

		return getPhones(selection, orderBy);
	}

	public Cursor getPhonesContactId(String phone, String orderBy) {
		// Matches the number column only, not raw_number, so a number stored only in raw_number is
		// not found.
		String selection = PHONES_COLUMNS.NUMBER + " =?";
		
		open();
		return mSQLiteDatabase.query(DB_TABLE_PHONES, null, selection,
				new String[] { String.valueOf(phone) }, null, null, orderBy);
	}

	/**
	 * When no name_mapping row has this id, contactId and contactType stay 0, and the phones query
	 * runs for contact_id 0 and contact_type 0.
	 */
	public Cursor getPhones(int id) {
		long contactId = 0;
		int contactType = 0;
		Cursor cursor = getNameMappingRecord(id);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contactId = cursor.getLong(NAME_MAPPING_COLUMNS.CONTACT_ID_INDEX);
				contactType = cursor
						.getInt(NAME_MAPPING_COLUMNS.CONTACT_TYPE_INDEX);
			}
			cursor.close();
		}

		return getPhones(contactId, contactType, null);
	}

	public int getPhonesCount(long contactId, int contactType) {
		int count = 0;
		Cursor cursor = getPhones(contactId, contactType, null);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * Skips open() and mSQLiteDatabase, asking SQLiteOpenHelper for its readable database
	 * directly.
	 */
	public synchronized Cursor getApp(String[] projection, String selection,
			String orderBy) {
		return getReadableDatabase().query(DB_TABLE_APP, projection, selection,
				null, null, null, orderBy);
	}

	/**
	 * The selection is raw SQL, so string values in it must already be quoted, as isAppExist does.
	 */
	public int getAppCount(String selection) {
		int count = 0;
		Cursor c = getApp(null, selection, null);
		count = c.getCount();
		c.close();
		
		return count;
	}

	public String[] getAppPinyin() {
		Cursor c = getApp(new String[] { APP_COLUMNS.APP_NAME_PINYIN }, null, null);
		int count = c.getCount();
		// Rows are copied by position, so the array length always equals the row count and a null
		// pinyin leaves null at its index.
		String[] appName = new String[count];
		for (int i = 0; i < count; i++) {
			if (c.moveToPosition(i)) {
				appName[i] = c.getString(0);
			}
		}
		c.close();
		return appName;
	}

	public List<String> getAppName() {
		// Passes a limit larger than the row count of any table smaller than that, so every row is
		// read.
		return getAppName(99999999);
	}
	
	/**
	 * count limits the rows examined, not the names returned. Empty or null names are skipped, so
	 * with 5 rows, count 3 and one empty name among the first three, the list holds 2 names.
	 */
	public List<String> getAppName(int count) {
		Cursor c = getApp(new String[]{APP_COLUMNS.APP_NAME}, null, null);
		int dataCount = c.getCount();
		List<String> appName = new ArrayList<String>(dataCount);
		for (int i = 0; i < Math.min(count, dataCount); i++) {
			if (c.moveToPosition(i) && !TextUtils.isEmpty(c.getString(0))) {
				appName.add(c.getString(0));
			}
		}
		c.close();
		return appName;
	}
	
	/**
	 * An empty or null packageName counts as existing and returns true without a query. Otherwise
	 * sqlEscapeString quotes the name, so a quote inside it cannot end the SQL literal.
	 */
	public boolean isAppExist(String packageName) {
		boolean result = false;
		
		if (TextUtils.isEmpty(packageName)) {
			result = true;
		} else if (getAppCount(APP_COLUMNS.PACKAGE_NAME + "=" + DatabaseUtils.sqlEscapeString(packageName)) > 0) {
			result = true;
		}
		
		return result;
	}
}
