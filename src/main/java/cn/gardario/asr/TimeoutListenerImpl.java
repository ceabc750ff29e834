package cn.gardario.asr;

/**
 * Timer callback. It cancels an unfinished upload and reports NO_FINAL_RESULT straight to the
 * listener, bypassing the handler.
 */
class TimeoutListenerImpl implements TimeoutCallback {
	final Recognizer2 owner;

	TimeoutListenerImpl(Recognizer2 owner) {
		this.owner = owner;
	}

	@Override
	public void onTimeout() {
		Log2.error("Recognizer timeout(" + owner.timer.getTimeout() + ")");
		owner.stopUploader();
		if (owner.listener != null) {
			owner.listener.onState(RecognizerErrors.NO_FINAL_RESULT);
		}
	}
}
