/*
 * Routes messages posted by MessageDispatchBase's send methods to the owner's matching callback,
 * unboxing msg.obj for the commands that carry data. The Handler has no explicit Looper, so it
 * binds to the thread that builds the owner, and every callback runs there. Unknown codes fall
 * through to onMessage.
 */
package cn.gardario.asr;

import android.os.Handler;
import android.os.Message;

class DispatchHandler extends Handler {
	final MessageDispatchBase owner;
	DispatchHandler(MessageDispatchBase dispatcher) {
		this.owner = dispatcher;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MessageDispatchBase.CMD_RECORD_STOPPED:
			owner.onRecordStopped();
			break;
		case MessageDispatchBase.CMD_VAD_TIMEOUT:
			owner.onVadTimeout();
			break;
		case MessageDispatchBase.CMD_START:
			// msg.obj must be a Boolean here; null or another type throws when unboxed.
			boolean recording = (Boolean) msg.obj;
			owner.onRecordState(recording);
			break;
		case MessageDispatchBase.CMD_START_DONE:
			owner.onStart();
			break;
		case MessageDispatchBase.CMD_STOP_DONE:
			owner.onStop();
			break;
		case MessageDispatchBase.CMD_CANCEL_DONE:
			owner.onCancel();
			break;
		case MessageDispatchBase.CMD_VOLUME_CHANGE:
			int vol = (Integer) msg.obj;
			owner.onVolumeChange(vol);
			break;
		case MessageDispatchBase.CMD_VOLUME_LEVEL:
			int level = (Integer) msg.obj;
			owner.onVolumeLevel(level);
			break;
		// CMD_STOP arrives as onRecordError and CMD_CANCEL as onRecordFailed; onStop and onCancel
		// come only from the *_DONE codes.
		case MessageDispatchBase.CMD_STOP:
			owner.onRecordError();
			break;
		case MessageDispatchBase.CMD_SILENCE_TIMEOUT:
			int timeout = (Integer) msg.obj;
			owner.onSilenceTimeout(timeout);
			// also passed on to the generic handler
			owner.onMessage(msg);
			break;
		case MessageDispatchBase.CMD_RESULT:
			owner.onResult((ResultMessage) msg.obj);
			break;
		case MessageDispatchBase.CMD_CANCEL:
			owner.onRecordFailed();
			break;
		default:
			owner.onMessage(msg);
			break;
		}
	}
}
