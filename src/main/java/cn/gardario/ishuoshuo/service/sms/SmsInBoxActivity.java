/*
 * Shows the phone's SMS inbox in a list. A background HandlerThread queries the SMS content
 * provider, then posts to a main-thread handler, which binds the resulting cursor to a
 * SmsInboxAdapter. A footer row pages in more items until the adapter reports none remaining.
 * Tapping an item opens SmsNewPopDialog for a result and records the tapped position, which the
 * delete broadcast receiver later uses to remove that row. The receiver is registered in onStart
 * and unregistered in onStop.
 */
package cn.gardario.ishuoshuo.service.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.gardario.ishuoshuo.R;

import java.util.ArrayList;

public class SmsInBoxActivity extends Activity {
	
	public static final String TAG = "SmsInBoxActivity";
	
	protected ListView mSmsInbox;
	protected SmsInboxAdapter mAdapter;
	protected Handler mQueryHandler;
	protected Handler mUIHandler;
	protected HandlerThread mSmsThread;
	private static final String SMS_INBOX = "content://sms/inbox";
	private ContentResolver mResolver;
	private Cursor mSmsCursor;
	private ArrayList<SmsItem> mSmsItems;
	/**
	 * Message codes: QUERY_SMS_INBOX is handled only by mQueryHandler, and SET_SMS_ADAPTER only by
	 * mUIHandler.
	 */
	private static final int QUERY_SMS_INBOX = 0;
	private static final int SET_SMS_ADAPTER = 1;
	/**
	 * Last tapped list position, shared by the item click listener and SmsDeleteReceiver; the
	 * receiver removes whatever row this points at when the broadcast arrives.
	 */
	int mClickPosition;
	private SmsDeleteReceiver mReceiver;
	private IntentFilter mFilter;
	private Button mBtnBack;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				SmsInBoxActivity.this.finish();
				break;

			default:
				break;
			}
			
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_inbox_layout);
		mResolver = getContentResolver();
		mSmsItems = new ArrayList<SmsItem>();
		// init must run before addMoreView, which adds its footer to the ListView that init looks
		// up.
		init();
		addMoreView();
		mBtnBack = (Button) findViewById(R.id.btnBack);
		mBtnBack.setOnClickListener(mOnClickListener);
		mReceiver = new SmsDeleteReceiver();
		mFilter = new IntentFilter();
		// Only this action is delivered to the receiver; onReceive checks it again before acting.
		mFilter.addAction("cn.gardario.ishuoshuo.service.sms.deleteSms");

	}
	
	public void onStart(){
		super.onStart();
		// Paired with the unregister in onStop, so deletions are only handled while the activity
		// is started.
		registerReceiver(mReceiver, mFilter);
	}
	
	public void onStop(){
		super.onStop();
		// Stops the worker thread's looper; any query message still queued there is dropped
		// without being handled.
		mSmsThread.quit();
		unregisterReceiver(mReceiver);
	}
	
	public void onDestory(){
		super.onDestroy();
		unregisterReceiver(mReceiver);
		mSmsThread = null;
		
	}
	private void init() {
		mSmsInbox = (ListView) findViewById(R.id.sms_inbox);
		mSmsThread = new HandlerThread("SmsThread");
		mSmsThread.start();
		// queries run on the worker thread, adapter updates on the UI thread
		mQueryHandler = new Handler(mSmsThread.getLooper()){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case QUERY_SMS_INBOX:
					
					querySMS();
					break;

				default:
					break;
				}
			}
			
		};
		// With no looper argument, this handler uses the looper of the thread running init, which
		// is the main thread because init is called from onCreate.
		mUIHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SET_SMS_ADAPTER:
					mAdapter = new SmsInboxAdapter(SmsInBoxActivity.this);
					mSmsInbox.setAdapter(mAdapter);
					// mSmsCursor was assigned on the worker thread before this message was posted,
					// so it is set by the time this runs.
					mAdapter.setSmsCursor(mSmsCursor);
					mSmsInbox.setOnItemClickListener(new SmsInBoxItemListener());
					break;
					
				default:
					break;
				}
			}
			
		};
		// Starts the first query right away; the list shows no rows until SET_SMS_ADAPTER comes
		// back.
		Message msg = new Message();
		msg.what = QUERY_SMS_INBOX;
		mQueryHandler.sendMessage(msg);
	}
	
	private void addMoreView() {
		View v = LayoutInflater.from(this).inflate(R.layout.sms_inbox_load_more, null);
		mSmsInbox.addFooterView(v);
		v.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// loadNextPage returns how many items are still unloaded; at 0 the footer is
				// hidden so it cannot be clicked again.
				int remaining = mAdapter.loadNextPage();
				if (remaining == 0) {
					v.setVisibility(View.GONE);
				}
			}
			
		});
	}
	
	private void querySMS(){
		// Queries the whole inbox with no selection, arguments or sort order, so rows come in the
		// provider's default order.
		mSmsCursor = mResolver.query(Uri.parse(SMS_INBOX),
				SmsNewObserver.PORJECTION, null, null, null);
		Message msg = new Message();
		msg.what = SET_SMS_ADAPTER;
		// Hands the cursor back to the main thread, because the ListView and adapter may only be
		// touched there.
		mUIHandler.sendMessage(msg);
	}
	public class SmsInBoxItemListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Stored before the dialog opens, so a later delete broadcast knows which row to drop.
			mClickPosition = position;
			SmsItem item = mAdapter.getItem(position);
			Log.i("Test", "name: "+item.getName()+" phone "+item.getNumber()+" uri :"+item.getSmsUri());
			Intent popIntent = new Intent(SmsInBoxActivity.this, SmsNewPopDialog.class);
			popIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Passing the item as an extra requires SmsItem to be Serializable or Parcelable.
			popIntent.putExtra("sms", item);
			popIntent.putExtra("sms_not_speech", true);
			// Request code 11 must match the check in onActivityResult.
			startActivityForResult(popIntent, 11);
		}
		
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.i("Test", "onActivityResult requestCode: "+requestCode+" resultCode "+resultCode);

		// Only an OK result for request 11 refreshes the list; any other result is just logged.
		if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
			Log.i("Test", "onActivityResult IN FUNC");
			mAdapter.notifyDataSetChanged();
		}
}
	public class SmsDeleteReceiver extends BroadcastReceiver{

		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.gardario.ishuoshuo.service.sms.deleteSms")) {
				Log.i("Test", "receiver action : --delete.thesms  pos:"+mClickPosition);
				// The broadcast carries no position, so the row removed is the last one tapped.
				mAdapter.removeItem(mClickPosition);
			}
		}
		
	}

}
