/*
 * Binds the talk service and gives one screen a plain API. Each command is forwarded over the
 * binder only while a connection is held, and a RemoteException is logged, not thrown, so a call
 * made before binding or after a disconnect is silently dropped. Events come back as broadcasts,
 * which the receiver maps onto the listener. Init done is reported at most once per instance,
 * whether it comes from the broadcast or from finding the service already set up when the
 * connection arrives. The constructor registers and binds, and onDestroy undoes both.
 */
package cn.gardario.ishuoshuo.service.talk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import cn.gardario.common.util.LogUtil;

/**
 * Client side of TalkService: binds it, forwards the talk commands to its binder and turns the
 * service's TALK_EVENT_* broadcasts into listener calls.
 */
public class TalkServicePresentor {
	public static final String TAG = "TalkServicePresentor";

	private Context mContext;
	private ITalkServicePresentorListener mListener;
	private ITalkService mTalkService = null;
	/**
	 * Guards onInitDone so the listener hears init done once, even when both the broadcast and
	 * onServiceConnected report it.
	 */
	private boolean mInitDone = false;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.d(TAG, "onReceive:" + action);
			if (TalkService.TALK_EVENT_ON_START.equals(action)) {
				mListener.onTalkStart();
			} else if (TalkService.TALK_EVENT_ON_STOP.equals(action)) {
				mListener.onTalkStop();
			} else if (TalkService.TALK_EVENT_ON_CANCEL.equals(action)) {
				mListener.onTalkCancel();
			} else if (TalkService.TALK_EVENT_ON_INITDONE.equals(action)) {
				onInitDone();
			} else if (TalkService.TALK_EVENT_ON_SESSION_PROTOCAL.equals(action)) {
				// The protocol text comes in the TALK_DATA_PROTOCAL extra; if that extra is
				// absent, the listener receives null.
				mListener.onSessionProtocal(intent.getStringExtra(TalkService.TALK_DATA_PROTOCAL));
			}
		}
	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.d(TAG, "onServiceConnected");
			// Yields the Stub itself when the service runs in this process, otherwise a Proxy over
			// the binder.
			mTalkService = ITalkService.Stub.asInterface(service);
			// The service may have finished its init before this client bound it.
			if (TalkService.getDataControl() != null) {
				onInitDone();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtil.d(TAG, "onServiceDisconnected");
			// Until a reconnect, the command methods do nothing. mInitDone is not reset, so an
			// init done after reconnecting is not reported again.
			mTalkService = null;
		}
	};

	/**
	 * The listener must be non-null, since every event calls it without a check.
	 */
	public TalkServicePresentor(Context context, ITalkServicePresentorListener listener) {
		mContext = context;
		mListener = listener;

		// registered before binding so the init-done broadcast of a fresh service is not missed
		IntentFilter filter = new IntentFilter();
		filter.addAction(TalkService.TALK_EVENT_ON_START);
		filter.addAction(TalkService.TALK_EVENT_ON_STOP);
		filter.addAction(TalkService.TALK_EVENT_ON_CANCEL);
		filter.addAction(TalkService.TALK_EVENT_ON_INITDONE);
		filter.addAction(TalkService.TALK_EVENT_ON_SESSION_PROTOCAL);
		mContext.registerReceiver(mBroadcastReceiver, filter);

		// BIND_AUTO_CREATE starts the service if needed. onServiceConnected arrives later on the
		// main thread, so commands issued right after construction are dropped.
		mContext.bindService(new Intent(mContext, TalkService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void onInitDone() {
		if (!mInitDone) {
			mInitDone = true;
			mListener.onTalkInitDone();
		}
	}

	/**
	 * The same pattern applies to all five commands: they do nothing without a connection, and
	 * remote failures are only logged.
	 */
	public void startTalk() {
		if (mTalkService != null) {
			try {
				mTalkService.startTalk();
			} catch (RemoteException e) {
				LogUtil.printStackTrace(e);
			}
		}
	}

	public void stopTalk() {
		if (mTalkService != null) {
			try {
				mTalkService.stopTalk();
			} catch (RemoteException e) {
				LogUtil.printStackTrace(e);
			}
		}
	}

	public void cancelTalk() {
		if (mTalkService != null) {
			try {
				mTalkService.cancelTalk();
			} catch (RemoteException e) {
				LogUtil.printStackTrace(e);
			}
		}
	}

	public void putCustomText(String text) {
		if (mTalkService != null) {
			try {
				mTalkService.putCustomText(text);
			} catch (RemoteException e) {
				LogUtil.printStackTrace(e);
			}
		}
	}

	public void setProtocal(String protocal) {
		if (mTalkService != null) {
			try {
				mTalkService.setProtocal(protocal);
			} catch (RemoteException e) {
				LogUtil.printStackTrace(e);
			}
		}
	}

	/**
	 * Unregistering or unbinding a second time throws IllegalArgumentException, so this must run
	 * once. After it, mTalkService is null and the commands do nothing.
	 */
	public void onDestroy() {
		mContext.unregisterReceiver(mBroadcastReceiver);
		mContext.unbindService(mServiceConnection);
		mTalkService = null;
	}
}
