/*
 * Defines the schema of the app's SQLite database and creates or rebuilds it through
 * SQLiteOpenHelper. Nested column classes give each table's column names and the cursor positions
 * those columns take when all columns are queried, in the order of the CREATE TABLE strings.
 * onCreate builds four tables. onUpgrade rebuilds them, carrying memo rows over while the contact
 * and app tables start empty. Subclasses share the protected table names and the mSQLiteDatabase
 * handle they open.
 */
package cn.gardario.vui.database.operation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import cn.gardario.common.util.LogUtil;
import cn.gardario.vui.modes.MemoInfo;

import java.util.ArrayList;

public class BaseDatabaseHelper extends SQLiteOpenHelper {
	public static final String TAG = "BaseDatabaseHelper";
	public static final String DB_NAME = "YunZhiShenginfo.db";
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on the next open of an existing
	 * database file, which empties the contact and app tables.
	 */
	private static final int DB_VERSION = 12;

	/**
	 * Handle that subclasses keep between their own open and close calls; this class never assigns
	 * it.
	 */
	protected SQLiteDatabase mSQLiteDatabase;

	protected static final String DB_TABLE_NAME_MAPPING = "name_mapping";
	protected static final String DB_TABLE_PHONES = "phones";
	protected static final String DB_TABLE_MEMO = "memo";
	protected static final String DB_TABLE_APP = "app";
	protected static final String DB_TABLE_MEDIA = "media";

	/**
	 * Column names of name_mapping. The *_INDEX values are positions in a cursor over all columns,
	 * so _id is 0 and has_phone_number is 6, and they must follow the column order in
	 * DB_CREATE_TABLE_NAME_MAPPING.
	 */
	public static class NAME_MAPPING_COLUMNS implements BaseColumns {
		public static final String CONTACT_ID = "contact_id";
		public static final String CONTACT_TYPE = "contact_type";
		public static final String DISPLAY_NAME = "display_name";
		public static final String PHOTO_ID = "photo_id";
		public static final String PIN_YIN = "pin_yin";
		public static final String HAS_PHONE_NUMBER = "has_phone_number";

		public static final int ID_INDEX = 0;
		public static final int CONTACT_ID_INDEX = 1;
		public static final int CONTACT_TYPE_INDEX = 2;
		public static final int DISPLAY_NAME_INDEX = 3;
		public static final int PHOTO_ID_INDEX = 4;
		public static final int PIN_YIN_INDEX = 5;
		public static final int HAS_PHONE_NUMBER_INDEX = 6;
	}
	
	/**
	 * Column names of phones, with cursor positions 0 through 8 in DB_CREATE_TABLE_PHONES order.
	 */
	public static class PHONES_COLUMNS implements BaseColumns {
		public static final String CONTACT_ID = "contact_id";
		public static final String CONTACT_TYPE = "contact_type";
		public static final String RAW_NUMBER = "raw_number";
		public static final String NUMBER = "number";
		public static final String TYPE = "type";
		public static final String LABEL = "label";
		public static final String IS_PRIMARY = "is_primary";
		public static final String IS_SUPER_PRIMARY = "is_super_primary";

		public static final int ID_INDEX = 0;
		public static final int CONTACT_ID_INDEX = 1;
		public static final int CONTACT_TYPE_INDEX = 2;
		public static final int RAW_NUMBER_INDEX = 3;
		public static final int NUMBER_INDEX = 4;
		public static final int TYPE_INDEX = 5;
		public static final int LABEL_INDEX = 6;
		public static final int IS_PRIMARY_INDEX = 7;
		public static final int IS_SUPER_PRIMARY_INDEX = 8;
	}

	/**
	 * Column names of memo. ReadableDatabaseHelper.getMemo(int) reads rows by these positions, so
	 * reordering the CREATE statement would shift every value it reads.
	 */
	public static class MEMO_COLUMNS implements BaseColumns {
		public static final String TITLE = "title";
		public static final String CREATE_TIME = "create_time";
		public static final String DUE_TIME = "due_time";
		public static final String STATUS = "status";
		public static final String NOTE = "note";

		public static final int ID_INDEX = 0;
		public static final int TITLE_INDEX = 1;
		public static final int CREATE_TIME_INDEX = 2;
		public static final int DUE_TIME_INDEX = 3;
		public static final int STATUS_INDEX = 4;
		public static final int NOTE_INDEX = 5;
	}

	/**
	 * Column names of app, with positions 0 through 4 in DB_CREATE_TABLE_APP order.
	 */
	public static class APP_COLUMNS implements BaseColumns {
		public static final String PACKAGE_NAME = "package_name";
		public static final String APP_NAME = "app_name";
		public static final String APP_NAME_PINYIN = "app_name_pinyin";
		public static final String CLASS_NAME = "class_name";

		public static final int ID_INDEX = 0;
		public static final int PACKAGE_NAME_INDEX = 1;
		public static final int APP_NAME_INDEX = 2;
		public static final int APP_NAME_PINYIN_INDEX = 3;
		public static final int CLASS_NAME_INDEX = 4;
	}
	
	/**
	 * Column names for media; its positions count from media_id at 0 rather than from _id.
	 */
	public static class MEDIA_COLUMNS implements BaseColumns {
		public static final String MEDIA_ID = "media_id";
		public static final String MEDIA_TITLE = "media_title";
		public static final String MEDIA_ARTIST = "media_artist";
		public static final String MEDIA_PATH = "media_path";
		public static final String MEDIA_DURATION = "media_duration";
		
		public static final int MEDIA_ID_INDEX = 0;
		public static final int MEDIA_ID_TITLE = 1;
		public static final int MEDIA_ID_ARTIST = 2;
		public static final int MEDIA_ID_PATH = 3;
		public static final int MEDIA_ID_DURATION = 4;
	}

	/**
	 * phones rows point at a contact through contact_id plus contact_type, not through a foreign
	 * key, so the schema does not remove them when the matching name_mapping row is deleted.
	 */
	private static final String DB_CREATE_TABLE_PHONES = "CREATE TABLE "
			+ DB_TABLE_PHONES + "(" + PHONES_COLUMNS._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ PHONES_COLUMNS.CONTACT_ID + " INTEGER ,"
			+ PHONES_COLUMNS.CONTACT_TYPE + " INTEGER,"
			+ PHONES_COLUMNS.RAW_NUMBER + " NTEXT," + PHONES_COLUMNS.NUMBER
			+ " NTEXT," + PHONES_COLUMNS.TYPE + " INTEGER,"
			+ PHONES_COLUMNS.LABEL + " NTEXT," + PHONES_COLUMNS.IS_PRIMARY
			+ " INTEGER," + PHONES_COLUMNS.IS_SUPER_PRIMARY + " INTEGER);";

	private static final String DB_CREATE_TABLE_NAME_MAPPING = "CREATE TABLE "
			+ DB_TABLE_NAME_MAPPING + "(" + NAME_MAPPING_COLUMNS._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ NAME_MAPPING_COLUMNS.CONTACT_ID + " INTEGER,"
			+ NAME_MAPPING_COLUMNS.CONTACT_TYPE + " INTEGER,"
			+ NAME_MAPPING_COLUMNS.DISPLAY_NAME + " NTEXT,"
			+ NAME_MAPPING_COLUMNS.PHOTO_ID + " INTEGER,"
			+ NAME_MAPPING_COLUMNS.PIN_YIN + " NTEXT,"
			+ NAME_MAPPING_COLUMNS.HAS_PHONE_NUMBER + " INTEGER);";

	/**
	 * create_time, due_time and status are NOT NULL, so an insert without them fails. LONG is not
	 * an SQLite type and gets NUMERIC affinity, which still stores whole-number times as integers.
	 */
	private static final String DB_CREATE_TABLE_MEMO = "CREATE TABLE "
			+ DB_TABLE_MEMO + "(" + MEMO_COLUMNS._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ MEMO_COLUMNS.TITLE + " NTEXT,"
			+ MEMO_COLUMNS.CREATE_TIME + " LONG NOT NULL,"
			+ MEMO_COLUMNS.DUE_TIME + " LONG NOT NULL,"
			+ MEMO_COLUMNS.STATUS + " INTEGER NOT NULL,"
			+ MEMO_COLUMNS.NOTE + " NTEXT);";

	/**
	 * package_name, app_name and class_name are NOT NULL, so an insert of an app row missing any
	 * of them is rejected; only the pinyin column may be null.
	 */
	private static final String DB_CREATE_TABLE_APP = "CREATE TABLE "
			+ DB_TABLE_APP + "(" + APP_COLUMNS._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ APP_COLUMNS.PACKAGE_NAME + " NTEXT NOT NULL,"
			+ APP_COLUMNS.APP_NAME + " NTEXT NOT NULL,"
			+ APP_COLUMNS.APP_NAME_PINYIN + " NTEXT,"
			+ APP_COLUMNS.CLASS_NAME + " NTEXT NOT NULL" + ");";

	/**
	 * SQLiteOpenHelper opens lazily: the DB_NAME file is created or upgraded only when a subclass
	 * first asks for a readable or writable database.
	 */
	public BaseDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs once, when no database file exists yet. A schema change must also be made in
		// onUpgrade, since existing installs never reach this method.
		db.execSQL(DB_CREATE_TABLE_NAME_MAPPING);

		db.execSQL(DB_CREATE_TABLE_PHONES);

		db.execSQL(DB_CREATE_TABLE_MEMO);

		db.execSQL(DB_CREATE_TABLE_APP);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);

		// Runs on every open, because SQLite keeps the foreign_keys setting per connection rather
		// than in the file.
		db.execSQL("PRAGMA foreign_keys=ON;");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.d(TAG, "onUpgrade: from oldVersion " + oldVersion + " to "
				+ newVersion);
		// The contact and app tables are dropped with all their rows and recreated empty, so after
		// an upgrade they hold nothing until rows are saved again.
		db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_NAME_MAPPING + ";");
		db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_PHONES + ";");
		db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_APP + ";");

		db.execSQL(DB_CREATE_TABLE_NAME_MAPPING);

		db.execSQL(DB_CREATE_TABLE_PHONES);

		db.execSQL(DB_CREATE_TABLE_APP);
		LogUtil.d(TAG, "onUpgrade,create table app.");

		// Memo rows are read into memory before the memo table is dropped, so memos survive the
		// upgrade. Only title, times, status and note are kept, not _id, so restored rows get new
		// ids in cursor order; for example, memos 4 and 9 become 1 and 2.
		Cursor c = db.query(DB_TABLE_MEMO, null, null, null, null, null, null);
		MemoInfo memo = null;
		ArrayList<MemoInfo> memoInfoList = new ArrayList<MemoInfo>();
		if (c != null) {
			// Positions are looked up by name so reading does not depend on the old table's column
			// order.
			int titleIndex = c.getColumnIndex(MEMO_COLUMNS.TITLE);
			int createTimeIndex = c.getColumnIndex(MEMO_COLUMNS.CREATE_TIME);
			int dueTimeIndex = c.getColumnIndex(MEMO_COLUMNS.DUE_TIME);
			int statusIndex = c.getColumnIndex(MEMO_COLUMNS.STATUS);
			int noteIndex = c.getColumnIndex(MEMO_COLUMNS.NOTE);
			while (c.moveToNext()) {
				memo = new MemoInfo();
				memo.title = c.getString(titleIndex);
				memo.createTime = c.getLong(createTimeIndex);
				memo.dueTime = c.getLong(dueTimeIndex);
				memo.status = c.getInt(statusIndex);
				memo.note = c.getString(noteIndex);
				memoInfoList.add(memo);
			}
			c.close();
		}

		// Dropped and recreated so the memo table takes the current DB_CREATE_TABLE_MEMO
		// definition before the saved rows go back in.
		db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_MEMO + ";");
		db.execSQL(DB_CREATE_TABLE_MEMO);

		// db.insert reports a failed row by returning -1 rather than throwing, so a row that
		// breaks a constraint is skipped while the rest still commit. An exception from elsewhere
		// leaves the transaction unmarked, and endTransaction then rolls back every insert.
		try {
			db.beginTransaction();
			for (MemoInfo m : memoInfoList) {
				// The capacity of 5 matches the five fields copied; _id is left out so SQLite
				// assigns it.
				ContentValues values = new ContentValues(5);
				values.put(MEMO_COLUMNS.TITLE, m.title);
				values.put(MEMO_COLUMNS.CREATE_TIME, m.createTime);
				values.put(MEMO_COLUMNS.DUE_TIME, m.dueTime);
				values.put(MEMO_COLUMNS.STATUS, m.status);
				values.put(MEMO_COLUMNS.NOTE, m.note);

				db.insert(DB_TABLE_MEMO, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			memoInfoList.clear();
			db.endTransaction();
		}
	}

}
