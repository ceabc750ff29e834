package cn.gardario.ishuoshuo.service.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import cn.gardario.common.util.LogUtil;
import cn.gardario.ishuoshuo.preference.UserPreference;

/**
 * Watches the SMS provider. When a new unread message arrives in the inbox, it marks an SMS as
 * being spoken and opens SmsNewPopDialog with it.
 */
public class SmsNewObserver extends ContentObserver {
	
	public static final String TAG = "SmsNewObserver";
	
	public static final class SMS {
		public static final Uri CONTENT_URI = Uri.parse("content://sms");
	}
	
	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
	
	/** Column order read by SmsItem.fromCursor: 0 _id, 1 address, 2 person, 3 body, 4 date, 5 read, 6 type. */
	public static final String[] PORJECTION = new String[] { "_id", "address", "person", "body", "date", "read", "type" };
	
	private ContentResolver mResolver;
	private Context mContext;
	/** The newest inbox id already seen; only messages after it are new. */
	private long mLastSmsId;
	
	public SmsNewObserver(ContentResolver resolver, Handler handler, Context context) {
		super(handler);
		mResolver = resolver;
		mContext = context;
		mLastSmsId = queryNewestId();
	}
	
	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = mResolver.query(SMS_INBOX, PORJECTION, "read = 0 AND _id > ?",
				new String[] { String.valueOf(mLastSmsId) }, "_id DESC");
		if (cursor == null) {
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				SmsItem item = SmsItem.fromCursor(mContext, cursor);
				mLastSmsId = item.getId();
				LogUtil.d(TAG, "new sms id:" + item.getId());
				new UserPreference(mContext).setSpeechingSms(true);
				Intent intent = new Intent(mContext, SmsNewPopDialog.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("sms", item);
				mContext.startActivity(intent);
			}
		} finally {
			cursor.close();
		}
	}
	
	private long queryNewestId() {
		Cursor cursor = mResolver.query(SMS_INBOX, new String[] { "_id" }, null, null, "_id DESC");
		if (cursor == null) {
			return 0;
		}
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}
}
