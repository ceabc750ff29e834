package cn.gardario.asr;

import android.os.Message;

/**
 * Handles each Recognizer2 event on the handler. The cases use the raw numbers of Recognizer2's
 * msg constants, so both must change together.
 */
class RecognizerMessageHandler implements MessageListener {
	final Recognizer2 owner;
	
	RecognizerMessageHandler(Recognizer2 owner) {
		this.owner = owner;
	}
	
	/**
	 * Copies the uploader's result first, so getResult() is current when the listener runs. If the
	 * timer has already timed out, the code is dropped because TimeoutListenerImpl already
	 * reported.
	 */
	private void finishWithError(int ret) {
		owner.result = "";
		if (owner.uploader != null) {
			owner.result = owner.uploader.getResult();
		}
		
		if (!owner.timer.isTimedOut()) {
			owner.timer.reset();
			if (owner.listener != null) {
				owner.listener.onState(ret);
			}
		}
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case 22: // volume
			if (owner.listener != null) {
				int volume = (Integer) msg.obj;
				owner.listener.onUpdateVolume(volume);
			}
			break;
		case 24: // partial result
			if (owner.listener != null) {
				int result = (Integer) msg.obj;
				owner.listener.onPartialResult(result);
			}
			break;
		case 15: // timeout
			owner.stopRecordThread();
			finishWithError(-62001);
			break;
		case 21: // VAD timeout
			if (owner.listener != null) {
				owner.listener.onVADTimeout();
			}
			break;
		case 11: // recognition result
			if (owner.listener != null) {
				ResultMessage result = (ResultMessage) msg.obj;
				owner.listener.onResult(result.text, result.isFinal);
			}
			break;
		case 23: // cancelled
			owner.release();
			finishWithError(-30002);
			break;
		case 1: // recording state
			boolean recording = (Boolean) msg.obj;
			if (recording) {
				if (owner.listener != null) {
					owner.listener.onRecordStart();
				}
			} else {
				finishWithError(-61001);
				owner.uploader.cancel();
			}
			break;
		// Recording has ended, so the upload is finalized and the silence timer is armed while the
		// final result is awaited.
		case 2: // recording stopped
			if (owner.uploader != null) {
				owner.uploader.finish();
			}
			
			if (owner.listener != null) {
				owner.listener.onStart();
			}
			
			owner.timer.start();
			break;
		case 3: // recording failed
			owner.stopUploader();
			finishWithError(-61002);
			break;
		// Code 0 goes through the same reporting path as the errors.
		case 12: // success
			finishWithError(0);
			break;
		case 13: // stopped with a state code
			owner.stopRecordThread();
			int state = (Integer) msg.obj;
			finishWithError(state);
			break;
		case 14: // cancel
			Log2.info("recognizer cancel");
			if (owner.listener != null) {
				owner.listener.onStop();
			}
			break;
		default:
			break;
		}
	}
}
