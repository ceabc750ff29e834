/*
 * Implements RecognizerListener by forwarding each callback to the matching protected hook of its
 * RecognizerBase, which lets RecognizerBase receive Recognizer2 events without making those hooks
 * public. onResult goes to notifyResult, onUpdateVolume to onVolume.
 */
package cn.gardario.asr;

class RecognizerCallbackAdapter implements RecognizerListener {
	final RecognizerBase owner;

	RecognizerCallbackAdapter(RecognizerBase owner) {
		this.owner = owner;
	}

	@Override
	public void onStart() {
		owner.onStart();
	}

	@Override
	public void onState(int state) {
		owner.onState(state);
	}

	@Override
	public void onResult(String result, boolean isLast) {
		owner.notifyResult(result, isLast);
	}

	@Override
	public void onAudioData(boolean isVoice, byte[] buffer, int offset, int size) {
		owner.onAudioData(isVoice, buffer, offset, size);
	}

	@Override
	public void onStop() {
		owner.onStop();
	}

	@Override
	public void onPartialResult(int audioDataLen) {
		owner.onPartialResult(audioDataLen);
	}

	@Override
	public void onRecordStart() {
		owner.onRecordStart();
	}

	@Override
	public void onRecognizerStart() {
		owner.onRecognizerStart();
	}

	@Override
	public void onUpdateVolume(int volume) {
		owner.onVolume(volume);
	}

	@Override
	public void onVADTimeout() {
		owner.onVadTimeout();
	}
}
