/*
 * Feeds a list view with inbox messages read a page at a time from one cursor, turning each row
 * into an SmsItem. setSmsCursor clears the items and loads the first page, and each loadNextPage
 * continues from the cursor's current position. The adapter never closes the cursor, so its owner
 * must.
 */
package cn.gardario.ishuoshuo.service.sms;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gardario.ishuoshuo.R;

import java.util.ArrayList;

/**
 * Lists the inbox a page at a time: setSmsCursor shows the first page, and each loadNextPage adds
 * the next one from the same cursor.
 */
public class SmsInboxAdapter extends BaseAdapter {
	
	public static final String TAG = "SmsInboxAdapter";
	
	private static final int PAGE_SIZE = 20;
	
	private Context mContext;
	private LayoutInflater mInflater;
	private Cursor mCursor;
	private ArrayList<SmsItem> mItems = new ArrayList<SmsItem>();
	
	public SmsInboxAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	public void setSmsCursor(Cursor cursor) {
		mCursor = cursor;
		mItems.clear();
		loadNextPage();
	}
	
	/**
	 * Returns the number of rows still left in the cursor after this page.
	 */
	public int loadNextPage() {
		if (mCursor == null) {
			return 0;
		}
		// PAGE_SIZE is checked first, so a full page stops without moving the cursor past the row
		// it ended on.
		for (int i = 0; i < PAGE_SIZE && mCursor.moveToNext(); i++) {
			mItems.add(SmsItem.fromCursor(mContext, mCursor));
		}
		notifyDataSetChanged();
		// With 45 rows, page one ends at position 19 and returns 25. Page three hits a failed
		// moveToNext at position 45 and returns -1. With 40 rows, page two ends at 39 and returns
		// 0.
		return mCursor.getCount() - mCursor.getPosition() - 1;
	}
	
	public void removeItem(int position) {
		if (position >= 0 && position < mItems.size()) {
			// Removes only the shown item; the message itself and the cursor are untouched.
			mItems.remove(position);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}
	
	@Override
	public SmsItem getItem(int position) {
		return mItems.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The SMS row id.
		return mItems.get(position).getId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when there is no view to reuse. The text is set every time because a
			// reused view still shows another message.
			convertView = mInflater.inflate(R.layout.sms_inbox_item, parent, false);
		}
		SmsItem item = mItems.get(position);
		((TextView)convertView.findViewById(R.id.sms_item_name)).setText(item.getName());
		((TextView)convertView.findViewById(R.id.sms_item_text)).setText(item.getMessage());
		((TextView)convertView.findViewById(R.id.sms_item_time)).setText(
				DateFormat.format("MM月dd日 kk:mm", item.getTime()));
		return convertView;
	}
}
