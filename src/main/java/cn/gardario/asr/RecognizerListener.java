/*
 * Events Recognizer2 sends to its listener, adding state codes, audio buffers and start and stop
 * notices to ResultListener's.
 */
package cn.gardario.asr;

public interface RecognizerListener extends ResultListener {	
	void onState(int state);
	void onPartialResult(int audioLen);
	void onAudioData(boolean isVoice, byte[] buffer, int offset, int size);
	
	void onStart();
	void onStop();
	
	void onRecordStart();
}
