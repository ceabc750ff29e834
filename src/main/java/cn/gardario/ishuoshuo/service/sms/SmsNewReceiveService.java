/*
 * Keeps an SmsNewObserver registered on the SMS content URI for as long as the service lives, so
 * content changes reach that observer while the service runs. It registers in onCreate and
 * unregisters in onDestroy; binding is not supported.
 */
package cn.gardario.ishuoshuo.service.sms;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

public class SmsNewReceiveService extends Service {

	public static final String TAG = "SMSService";

	private static final String SMS_INBOX = "content://sms/inbox";
	private SmsNewObserver mObserver;
	private ContentResolver mResolver;
	private Handler mHandler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i("Test", "SmsNewReceiveService onCreate");
		initSMSOberver(); 
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate again and re-registers the observer.
        return START_STICKY;        
    }

	private void initSMSOberver() {
		Log.i("Test", "initSMSOberver");
		mResolver = getContentResolver();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

			}
		};

		mObserver = new SmsNewObserver(mResolver, mHandler, this);
		// Passing true also delivers changes for URIs below SMS.CONTENT_URI, such as individual
		// message rows.
		mResolver.registerContentObserver(SmsNewObserver.SMS.CONTENT_URI, true, mObserver);
	}

	@Override
	public void onDestroy() {
		Log.i("Test", "onDestroy");
		mResolver.unregisterContentObserver(mObserver);
	}

}
