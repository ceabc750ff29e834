/*
 * Base for classes that receive recognizer events on one thread: subclasses implement the abstract
 * callbacks and post events with sendCommand or sendCommandWithData, which DispatchHandler later
 * turns into those calls. The handler is built as a field, so a subclass must be constructed on a
 * thread with a Looper. Posting only queues the message, so the callback never runs inside the
 * send call.
 */
package cn.gardario.asr;

import android.os.Handler;
import android.os.Message;

public abstract class MessageDispatchBase {
	/**
	 * These are the msg.what values DispatchHandler switches on; each must stay distinct, and any
	 * other value goes to onMessage.
	 */
	protected static final int CMD_START = 1;
	protected static final int CMD_STOP = 2;
	protected static final int CMD_CANCEL = 3;
	protected static final int CMD_RESULT = 11;
	protected static final int CMD_VAD_TIMEOUT = 12;
	protected static final int CMD_VOLUME_CHANGE = 13;
	protected static final int CMD_RECORD_STOPPED = 14;
	protected static final int CMD_CANCEL_DONE = 15;

	protected static final int CMD_STOP_DONE = 21;
	protected static final int CMD_VOLUME_LEVEL = 22;
	protected static final int CMD_START_DONE = 23;
	protected static final int CMD_SILENCE_TIMEOUT = 24;
	
	private Handler handler = new DispatchHandler(this);
	
	protected abstract void onStart();
	
	protected abstract void onRecordStopped();
	
	protected abstract void onRecordState(boolean recording);
	
	protected abstract void onRecordError();
	
	protected abstract void onVolumeChange(int msg);
	
	protected abstract void onResult(ResultMessage result);
	
	protected abstract void onCancel();
	
	protected abstract void onMessage(Message msg);
	
	protected abstract void onStop();
	
	protected abstract void onSilenceTimeout(int msg);
	
	protected abstract void onVolumeLevel(int msg);
	
	protected abstract void onRecordFailed();
	
	protected abstract void onVadTimeout();
	
	protected void sendCommand(int cmd) {
		if (handler != null) {
			handler.sendEmptyMessage(cmd);
		}
	}
	
	/**
	 * data becomes msg.obj: a Boolean for CMD_START, an Integer for the volume and silence codes,
	 * a ResultMessage for CMD_RESULT.
	 */
	protected void sendCommandWithData(int cmd, Object data) {
		if (handler != null) {
			handler.obtainMessage(cmd, data).sendToTarget();
		}
	}
}
