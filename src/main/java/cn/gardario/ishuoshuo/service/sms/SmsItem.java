/*
 * Holds one SMS with its sender's display name and carries it between components as a Parcelable.
 * fromCursor builds it from an inbox row and resolves the name through the app's data control. The
 * parcel methods write and read the five fields in one fixed order.
 */
package cn.gardario.ishuoshuo.service.sms;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.gardario.ishuoshuo.MainApplication;
import cn.gardario.vui.assistant.IDataControl;
import cn.gardario.vui.modes.ContactInfo;

/**
 * One received message, passed to SmsNewPopDialog as the "sms" extra.
 */
public class SmsItem implements Parcelable {
	
	private long mId;
	private String mNumber;
	private String mName;
	private String mMessage;
	private long mTime;
	
	public SmsItem(long id, String number, String name, String message, long time) {
		mId = id;
		mNumber = number;
		mName = name;
		mMessage = message;
		mTime = time;
	}
	
	/**
	 * Reads a row queried with SmsNewObserver.PORJECTION. The name is the contact's display name,
	 * or the number when no contact has it.
	 */
	public static SmsItem fromCursor(Context context, Cursor cursor) {
		// Columns are read by position, so the query's projection must keep the id at 0, the
		// number at 1, the message at 3 and the time at 4.
		String number = cursor.getString(1);
		String name = null;
		IDataControl dataControl = ((MainApplication)context.getApplicationContext()).getDataControl();
		// With no data control or no number, the name stays null and falls back to the number.
		if (dataControl != null && number != null) {
			ContactInfo info = dataControl.searchContactsByNumber(number);
			if (info != null) {
				name = info.getDisplayName();
			}
		}
		// An empty display name also falls back, so the sender shows as the number rather than
		// blank.
		return new SmsItem(cursor.getLong(0), number, TextUtils.isEmpty(name) ? number : name,
				cursor.getString(3), cursor.getLong(4));
	}
	
	public long getId() {
		return mId;
	}
	
	public String getNumber() {
		return mNumber;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getMessage() {
		return mMessage;
	}
	
	public long getTime() {
		return mTime;
	}
	
	public String getSmsUri() {
		return "content://sms/" + mId;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the reads in createFromParcel: a long, three strings, then a
		// long.
		dest.writeLong(mId);
		dest.writeString(mNumber);
		dest.writeString(mName);
		dest.writeString(mMessage);
		dest.writeLong(mTime);
	}
	
	public static final Parcelable.Creator<SmsItem> CREATOR = new Parcelable.Creator<SmsItem>() {
		
		@Override
		public SmsItem createFromParcel(Parcel source) {
			return new SmsItem(source.readLong(), source.readString(), source.readString(),
					source.readString(), source.readLong());
		}
		
		@Override
		public SmsItem[] newArray(int size) {
			return new SmsItem[size];
		}
	};
}
