/*
 * Runs the voice assistant as a bound service and lets clients start, stop or cancel a talk, push
 * custom text or a protocol over the AIDL binder, each call forwarded to the VoiceAssistant
 * created in onCreate. The assistant's callbacks come back through mVoiceAssistantListener and
 * leave the service as app-wide broadcasts named by the TALK_EVENT_ actions. In control mode
 * mControlListener and mHandler form a loop: a scan result triggers a connect, and a failed
 * connect or a disconnect starts a new scan. mTalkService is set in onCreate and cleared in
 * onDestroy, so the guarded callbacks stop relaying once the service is destroyed.
 */
package cn.gardario.ishuoshuo.service.talk;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import cn.gardario.common.util.LogUtil;
import cn.gardario.ishuoshuo.net.Network;
import cn.gardario.ishuoshuo.preference.PrivatePreference;
import cn.gardario.vui.assistant.IDataControl;
import cn.gardario.vui.assistant.IVoiceAssistantListener;
import cn.gardario.vui.assistant.VoiceAssistant;
import cn.gardario.vui.control.IControlListener;
import cn.gardario.vui.control.IControlOperate;
import cn.gardario.vui.recognizer.RecognizerTalk;
import cn.gardario.vui.server.IServerOperate;
import cn.gardario.vui.util.ControlKey;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class TalkService extends Service {
	public static final String TAG = "TalkService";
	public static final String TALK_EVENT_ON_START = "cn.gardario.intent.talk.onTalkStart";
	public static final String TALK_EVENT_ON_RECORDING_START = "cn.gardario.intent.talk.onRecordingStart";
	public static final String TALK_EVENT_ON_STOP = "cn.gardario.intent.talk.onTalkStop";
	public static final String TALK_EVENT_ON_CANCEL = "cn.gardario.intent.talk.onTalkCancel";
	public static final String TALK_EVENT_ON_SESSION_PROTOCAL = "cn.gardario.intent.talk.onSessionProtocal";
	public static final String TALK_EVENT_ON_INITDONE = "cn.gardario.intent.talk.onInitDone";
	public static final String TALK_DATA_PROTOCAL = "cn.gardario.intent.talk.data.protocal";
	private static final int MSG_CONTROL_CONNECT = 1;
	private static final int MSG_CONTROL_SCAN = 2;
	/**
	 * Static so other code can reach it through getDataControl; it is filled in onInitDone and
	 * cleared in onDestroy.
	 */
	private static IDataControl mDataControl = null;
	/**
	 * Both support lists are filled together in onInitDone and stay null until then.
	 */
	private static ArrayList<String> mOnlineSupportList = null;
	private static ArrayList<String> mOfflineSupportList = null;
	private Looper mServiceCompileLooper;
	private VoiceAssistant mVoiceAssistant = null;
	private TalkService mTalkService = null;

	/**
	 * The control's scanner and connection report on their own threads; what they ask for runs
	 * here on the main thread, and not at all after onDestroy.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages still queued after onDestroy find mVoiceAssistant null and do nothing.
			if (mVoiceAssistant == null || mVoiceAssistant.getControlOperate() == null) {
				return;
			}
			IControlOperate control = (IControlOperate) mVoiceAssistant.getControlOperate();
			switch (msg.what) {
			case MSG_CONTROL_CONNECT:
				// Scanning is stopped before connecting to the address the scanner reported in
				// msg.obj.
				control.stopScanner();
				control.connect((String) msg.obj);
				break;
			case MSG_CONTROL_SCAN:
				control.startScanner();
				break;
			default:
				break;
			}
		}
	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				Network.checkNetworkConnected(context);
			}
		}
	};
	/**
	 * Each method relies on mTalkService, which onCreate sets before any client can bind.
	 */
	private final ITalkService.Stub mBinder = new ITalkService.Stub() {
		@Override
		public void startTalk() throws RemoteException {
			mTalkService.startTalk();
		}

		@Override
		public void stopTalk() throws RemoteException {
			mTalkService.stopTalk();
		}

		@Override
		public void cancelTalk() throws RemoteException {
			mTalkService.cancelTalk();
		}

		@Override
		public void putCustomText(String text) throws RemoteException {
			mTalkService.putCustomText(text);
		}

		@Override
		public void setProtocal(String protocal) throws RemoteException {
			mTalkService.setProtocal(protocal);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Every client gets the same stub, so all of them drive the one shared VoiceAssistant.
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d(TAG, "onCreate");
		// Set before init so that callbacks raised during initialisation can already be relayed.
		mTalkService = this;
		registReceiver();
		mVoiceAssistant = new VoiceAssistant(this);
		// The listener is attached before init so that onInitDone and the later callbacks reach
		// it.
		mVoiceAssistant.setListener(mVoiceAssistantListener);
		mVoiceAssistant.init();
		// with vui_type VUI_TYPE_SERVER the app takes requests from a remote control
		if (mVoiceAssistant.getServerOperate() != null) {
			((IServerOperate) mVoiceAssistant.getServerOperate()).startServer();
		}
		// with vui_type VUI_TYPE_CONTROL the app finds such a server and hands it its requests
		if (mVoiceAssistant.getControlOperate() != null) {
			((IControlOperate) mVoiceAssistant.getControlOperate()).setControlListener(mControlListener);
			((IControlOperate) mVoiceAssistant.getControlOperate()).startScanner();
		}
	}

	private void registReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Priority only orders delivery among receivers of the same broadcast.
		intentFilter.setPriority(10000);
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	private void unregistReceiver() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; the exception is logged instead of stopping onDestroy.
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
	}

	/**
	 * These five methods only forward to the assistant and expect it to be non-null, that is, to
	 * be called between onCreate and onDestroy.
	 */
	private void startTalk() {
		LogUtil.d(TAG, "startTalk");
		mVoiceAssistant.start();
	}

	private void stopTalk() {
		mVoiceAssistant.stop();
	}

	private void cancelTalk() {
		mVoiceAssistant.cancel();
	}

	private void putCustomText(String text) {
		mVoiceAssistant.putCustomText(text);
	}

	private void setProtocal(String protocal) {
		LogUtil.d(TAG, "setProtocal protocal:" + protocal);
		mVoiceAssistant.setProtocal(protocal);
	}

	private void onTalkStart() {
		LogUtil.d(TAG, "onTalkStart");
		showMessage(TALK_EVENT_ON_START);
	}

	private void onTalkStop() {
		LogUtil.d(TAG, "onTalkStop");
		showMessage(TALK_EVENT_ON_STOP);
	}

	private void onRecordingStart() {
		LogUtil.d(TAG, "onRecordingStart");
		showMessage(TALK_EVENT_ON_RECORDING_START);
	}

	private void onTalkCancel() {
		LogUtil.d(TAG, "onTalkCancel");
		showMessage(TALK_EVENT_ON_CANCEL);
	}

	/**
	 * Unlike the other events, this one carries data: the protocol string is put in the
	 * TALK_DATA_PROTOCAL extra.
	 */
	private void onSessionProtocal(String protocal) {
		LogUtil.d(TAG, "onTalkProtocal:" + protocal);
		Bundle data = new Bundle();
		data.putString(TALK_DATA_PROTOCAL, protocal);
		showMessage(TALK_EVENT_ON_SESSION_PROTOCAL, data);
	}

	private IVoiceAssistantListener mVoiceAssistantListener = new IVoiceAssistantListener() {
		@Override
		public void onVolumeUpdate(int volume) {
			// The latest volume is kept in a static preference field where other code reads it.
			PrivatePreference.mRecordingVoiceVolumn = volume;
		}

		@Override
		public void onStop() {
			if (mTalkService != null) {
				mTalkService.onTalkStop();
			}
		}

		@Override
		public void onStart() {
			if (mTalkService != null) {
				mTalkService.onTalkStart();
			}
		}

		@Override
		public void onSessionProtocal(String protocal) {
			if (mTalkService != null) {
				mTalkService.onSessionProtocal(protocal);
			}
		}

		@Override
		public void onProtocal(String protocal) {

		}

		@Override
		public void onInitDone() {
			// Caches the data control and both support lists in the static fields before
			// announcing readiness, so a receiver of TALK_EVENT_ON_INITDONE can already read them.
			if (mVoiceAssistant != null) {
				mDataControl = mVoiceAssistant.getDataControl();
				mOnlineSupportList = mVoiceAssistant.getSupportList(true);
				mOfflineSupportList = mVoiceAssistant.getSupportList(false);
			}
			showMessage(TALK_EVENT_ON_INITDONE);
		}

		@Override
		public void onDataDone() {
		}

		@Override
		public void onCancel() {
			if (mTalkService != null) {
				mTalkService.onTalkCancel();
			}
		}

		@Override
		public void onRecordingStart() {
			if (mTalkService != null) {
				mTalkService.onRecordingStart();
			}
		}
	};

	private IControlListener mControlListener = new IControlListener() {
		@Override
		public void onScannerResult(String code) {
			LogUtil.d(TAG, "onScannerResult:" + code);
			// The scanner's callback thread only posts the code; the connect itself runs in
			// mHandler on the main thread.
			mHandler.obtainMessage(MSG_CONTROL_CONNECT, code).sendToTarget();
		}

		@Override
		public void onConnectResult(int resultCode) {
			LogUtil.d(TAG, "onConnectResult:" + resultCode);
			// Any result other than RESULT_CONNECT_OK starts a new scan, so a failed connect leads
			// to scan, then connect again.
			if (resultCode != RecognizerTalk.RESULT_CONNECT_OK) {
				mHandler.sendEmptyMessage(MSG_CONTROL_SCAN);
			}
		}

		@Override
		public void onDisconnect() {
			LogUtil.d(TAG, "onDisconnect");
			// the server is gone: look for it again
			mHandler.sendEmptyMessage(MSG_CONTROL_SCAN);
		}

		@Override
		public void onStartMachine() {
		}

		@Override
		public void onStopMachine() {
		}

		@Override
		public void onControlDone(ControlKey key) {
		}
	};

	public static IDataControl getDataControl() {
		return mDataControl;
	}

	/**
	 * true returns the online list and false the offline one; both are null before onInitDone.
	 */
	public static ArrayList<String> getSupportList(boolean hasNetWork) {
		if (hasNetWork) {
			return mOnlineSupportList;
		} else {
			return mOfflineSupportList;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d(TAG, "onStartCommand:" + intent);
		// Only logs the intent; the return value is whatever Service uses by default.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		LogUtil.d(TAG, "onDestroy");
		// the looper is never assigned, so guard before quitting it
		if (mServiceCompileLooper != null) {
			mServiceCompileLooper.quit();
		}
		mDataControl = null;
		// Server and control are stopped before release, while the assistant that owns them still
		// exists.
		if (mVoiceAssistant.getServerOperate() != null) {
			((IServerOperate) mVoiceAssistant.getServerOperate()).stopServer();
		}
		if (mVoiceAssistant.getControlOperate() != null) {
			((IControlOperate) mVoiceAssistant.getControlOperate()).stopScanner();
			((IControlOperate) mVoiceAssistant.getControlOperate()).disconnect();
		}
		mVoiceAssistant.release();
		mVoiceAssistant = null;
		// Clearing this makes the listener's null checks drop any later callbacks.
		mTalkService = null;
		unregistReceiver();
		super.onDestroy();
	}

	/**
	 * The action string becomes the intent action, and sendBroadcast reaches any receiver
	 * registered for it.
	 */
	private void showMessage(String msg, Bundle data) {
		Intent intent = new Intent(msg);
		intent.putExtras(data);
		sendBroadcast(intent);
	}

	private void showMessage(String msg) {
		Intent intent = new Intent(msg);
		sendBroadcast(intent);
	}

}
