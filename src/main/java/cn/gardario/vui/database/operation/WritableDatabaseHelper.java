/*
 * Keeps one shared, writable handle to the app's SQLite database and exposes the write operations
 * for memos, contact name mappings, phone numbers and installed apps. Most methods take
 * mDatabaseLock, call open() to get the writable handle lazily, and then write through the
 * inherited mSQLiteDatabase. The transaction methods wrap the handle's own transaction calls, so
 * callers can group several inserts and commit them by calling setTransactionSuccessful() before
 * endTransaction(). The app-table methods differ: they lock the helper object and fetch
 * getWritableDatabase() themselves.
 */
package cn.gardario.vui.database.operation;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.gardario.vui.modes.AppInfo;
import cn.gardario.vui.modes.ContactInfo;
import cn.gardario.vui.modes.MemoInfo;
import cn.gardario.vui.modes.PhoneNumberInfo;

public class WritableDatabaseHelper extends ReadableDatabaseHelper {
	public static final String TAG = "WritableDatabaseHelper";
	
	/**
	 * Lazily created by getInstance; destoryInstance closes it but leaves the field set.
	 */
	private static WritableDatabaseHelper mInstance;
	
	/**
	 * Guards mSQLiteDatabase. Java locks are reentrant, so methods that hold it can still call
	 * open(), isOpen() or inTransaction(), which take it again.
	 */
	protected Object mDatabaseLock = new Object();

	private WritableDatabaseHelper(Context context) {
		super(context);
	}

	public static synchronized WritableDatabaseHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new WritableDatabaseHelper(context);
		}

		return mInstance;
	}

	/**
	 * After this, getInstance still returns the same closed object, and its next open() reopens
	 * the handle.
	 */
	public static synchronized void destoryInstance() {
		if (null != mInstance) {
			mInstance.close();
		}
	}

	@Override
	public boolean isOpen() {
		synchronized (mDatabaseLock) {
			return mSQLiteDatabase != null && mSQLiteDatabase.isOpen();
		}
	}

	@Override
	public void open() {
		synchronized (mDatabaseLock) {
			// Repeated calls are cheap: the handle is fetched again only when it is null or was
			// closed.
			if (!isOpen()) {
				mSQLiteDatabase = getWritableDatabase();
			}
		}
	}

	@Override
	public void close() {
		synchronized (mDatabaseLock) {
			super.close();
		}
	}

	public void beginTransaction() {
		synchronized (mDatabaseLock) {
			// Opens the handle first, so the writes that follow run inside the transaction.
			open();
			// A transaction still running is ended first; its work is committed only if it was
			// marked successful.
			if (inTransaction()) {
				endTransaction();
			}
			if (mSQLiteDatabase != null) {
				mSQLiteDatabase.beginTransaction();
			}
		}
	}
	
	public void endTransaction() {
		synchronized (mDatabaseLock) {
			// Commits when the caller marked the transaction successful, else rolls it back. With
			// no transaction running there is nothing to end.
			if (inTransaction()) {
				mSQLiteDatabase.endTransaction();
			}
		}
	}
	
	/**
	 * Does nothing when no handle has been opened, so it never creates a handle just to mark
	 * success.
	 */
	public void setTransactionSuccessful() {
		synchronized (mDatabaseLock) {
			if (mSQLiteDatabase != null) {
				mSQLiteDatabase.setTransactionSuccessful();
			}
		}
	}
	
	public boolean inTransaction() {
		synchronized (mDatabaseLock) {
			if (mSQLiteDatabase != null) {
				return mSQLiteDatabase.inTransaction();
			}
			else {
				return false;
			}
		}
	}
	
	/**
	 * Clears every row of both contact tables, whatever the contact type.
	 */
	public void clearTableNameMappingData() {
		synchronized (mDatabaseLock) {
			open();
			mSQLiteDatabase.delete("name_mapping", null, null);
			mSQLiteDatabase.delete("phones", null, null);
		}
	}
	
	public void clearContactData(int contactType) {
		synchronized (mDatabaseLock) {
			open();
			// The int is written straight into the where clause, so a contactType of 2 becomes
			// "contact_type=2".
			mSQLiteDatabase.delete("name_mapping",
					"contact_type=" + contactType, null);
			mSQLiteDatabase.delete("phones", "contact_type=" + contactType, null);
		}
	}

	public boolean deleteNameMappingRecord(long _id) {
		synchronized (mDatabaseLock) {
			open();
			// True only if at least one row had that _id.
			return mSQLiteDatabase.delete("name_mapping", "_id=" + _id, null) > 0;
		}
	}

	public long insertMemo(MemoInfo memo) {
		synchronized (mDatabaseLock) {
			open();

			ContentValues values = new ContentValues(6);

			values.put("title", memo.title);
			values.put("create_time", memo.createTime);
			values.put("due_time", memo.dueTime);
			values.put("status", memo.status);
			values.put("note", memo.note);

			// Returns the new row id, or -1 if the insert failed; no _id is put, so the row's key
			// is not taken from memo.id.
			return mSQLiteDatabase.insert("memo", null, values);
		}
	}

	public boolean markMemoGoOff(int id) {
		synchronized (mDatabaseLock) {
			open();

			ContentValues values = new ContentValues(1);
			// Sets only the status column to 0 and leaves the other fields alone.
			values.put("status", 0);

			return mSQLiteDatabase.update("memo", values, "_id=" + id, null) > 0;
		}
	}

	public boolean deleteMomo(int id) {
		synchronized (mDatabaseLock) {
			open();

			return mSQLiteDatabase.delete("memo", "_id=" + id, null) > 0;
		}
	}

	public boolean updateMemo(MemoInfo memo) {
		synchronized (mDatabaseLock) {
			open();

			ContentValues values = new ContentValues(6);

			values.put("title", memo.title);
			values.put("create_time", memo.createTime);
			values.put("due_time", memo.dueTime);
			values.put("status", memo.status);
			values.put("note", memo.note);

			// Rows are matched by memo.id, so an id with no row gives false and nothing changes.
			return mSQLiteDatabase.update("memo", values, "_id=" + memo.id, null) > 0;
		}
	}

	public boolean insertNameMappingRecord(ContactInfo contact) {
		synchronized (mDatabaseLock) {
			// A null contact returns false without opening the database.
			if (null != contact) {
				open();

				ContentValues values = new ContentValues(7);
				values.put("contact_id", contact.getContactId());
				values.put("contact_type", contact.getContactType());
				values.put("display_name", contact.getDisplayName());
				values.put("pin_yin", contact.getQuanpin());
				values.put("has_phone_number", contact.hasPhoneNumber());
				values.put("photo_id", contact.getPhotoId());

				// Any result other than -1 counts as success.
				if ((int) mSQLiteDatabase.insert("name_mapping", null, values) != -1) {
					return true;
				}
			}

			return false;
		}
	}

	public boolean insertPhones(PhoneNumberInfo phoneNumber) {
		// The null check comes before the lock, so a null argument never waits for it.
		if (phoneNumber != null) {
			synchronized (mDatabaseLock) {
				open();

				ContentValues values = new ContentValues(8);

				values.put("contact_id", phoneNumber.getContactId());
				values.put("contact_type", phoneNumber.getContactType());
				values.put("raw_number", phoneNumber.getRawNumber());
				values.put("number", phoneNumber.getNumber());
				values.put("type", phoneNumber.getType());
				values.put("label", phoneNumber.getLabel());
				values.put("is_primary", phoneNumber.getPrimaryValue());
				values.put("is_super_primary",
						phoneNumber.getSuperPrimaryValue());

				if (mSQLiteDatabase.insert("phones", null, values) != -1) {
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * Locks the helper object instead of mDatabaseLock, and uses its own handle rather than
	 * mSQLiteDatabase.
	 */
	synchronized public boolean insertAppInfo( AppInfo appInfo) {
		if( null != appInfo ) {
			ContentValues values = new ContentValues(4);
	
			values.put("package_name",appInfo.mPackageName);
			values.put("app_name",appInfo.mAppLabel);
			values.put("app_name_pinyin",appInfo.mAppLabelPinyin);
			values.put("class_name",appInfo.mClassName);
					
			SQLiteDatabase mDB = getWritableDatabase();
			return ( mDB.insert("app", null, values) != -1 );
		}
		
		return false;
	}
	
	synchronized public boolean deleteAppInfo( String packageName ) {
		// A null or empty name returns false without touching the database; the name is bound as
		// an argument, not joined into the SQL.
		if( !TextUtils.isEmpty(packageName)) {
			SQLiteDatabase mDB = getWritableDatabase();
			return ( mDB.delete("app", "package_name=?", new String[] { packageName } )>0);				
		}
		return false;		
	}
	
	synchronized public void clearAppInfo() {
		SQLiteDatabase mDB = getWritableDatabase();
		// A null where clause removes every row of the app table.
		mDB.delete("app", null, null );
	}
	

}
