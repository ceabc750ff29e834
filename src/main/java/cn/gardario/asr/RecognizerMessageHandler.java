/*
 * Turns each posted code into changes on the owning Recognizer2 and calls on its listener.
 * Terminal events go through finishWithError, which saves the uploader's text as the owner's
 * result, then resets the timer and reports the state code only while the timer has not timed out.
 * msgStart counts as success and reports OK.
 */
package cn.gardario.asr;

import android.os.Message;

/**
 * Handles each Recognizer2 event on the handler.
 */
class RecognizerMessageHandler implements MessageListener {
	final Recognizer2 owner;
	
	RecognizerMessageHandler(Recognizer2 owner) {
		this.owner = owner;
	}
	
	/**
	 * The result falls back to the empty string when no uploader exists.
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
		case Recognizer2.msgVolume: // volume
			if (owner.listener != null) {
				int volume = (Integer) msg.obj;
				owner.listener.onUpdateVolume(volume);
			}
			break;
		case Recognizer2.msgPartialResult: // partial result
			if (owner.listener != null) {
				int result = (Integer) msg.obj;
				owner.listener.onPartialResult(result);
			}
			break;
		case Recognizer2.msgTimeout: // timeout
			owner.stopRecordThread();
			finishWithError(RecognizerErrors.TIMEOUT);
			break;
		case Recognizer2.msgVadTimeout: // VAD timeout
			if (owner.listener != null) {
				owner.listener.onVADTimeout();
			}
			break;
		case Recognizer2.msgAudioResult: // recognition result
			if (owner.listener != null) {
				ResultMessage result = (ResultMessage) msg.obj;
				owner.listener.onResult(result.text, result.isFinal);
			}
			break;
		// Everything is released first so no further audio or upload events follow the CANCELLED
		// code.
		case Recognizer2.msgCancelled: // cancelled
			owner.release();
			finishWithError(RecognizerErrors.CANCELLED);
			break;
		case Recognizer2.msgRecordState: // recording state
			boolean recording = (Boolean) msg.obj;
			if (recording) {
				if (owner.listener != null) {
					owner.listener.onRecordStart();
				}
			} else {
				finishWithError(RecognizerErrors.RECORD_OPEN_FAILED);
				// Relies on start() having created the uploader before the record thread that
				// posts this.
				owner.uploader.cancel();
			}
			break;
		case Recognizer2.msgRecordStopped: // recording stopped
			// Once recording ends the upload is closed, the listener learns that recognition has
			// begun, and the timer bounds the wait for a final result.
			if (owner.uploader != null) {
				owner.uploader.finish();
			}
			
			if (owner.listener != null) {
				owner.listener.onStart();
			}
			
			owner.timer.start();
			break;
		case Recognizer2.msgRecordFailed: // recording failed
			owner.stopUploader();
			finishWithError(RecognizerErrors.RECORD_FAILED);
			break;
		case Recognizer2.msgStart: // success
			finishWithError(RecognizerErrors.OK);
			break;
		case Recognizer2.msgStop: // stopped with a state code
			owner.stopRecordThread();
			int state = (Integer) msg.obj;
			finishWithError(state);
			break;
		case Recognizer2.msgCancel: // cancel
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
