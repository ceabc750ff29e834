/*
 * Recording callbacks from AudioRecordThread for open result, normal end and failure, added to
 * those inherited from AudioSink.
 */
package cn.gardario.asr;

public interface RecognizerEventListener extends AudioSink {
	void onRecordState(boolean state);
	void onRecordStopped();
	
	void onRecordFailed();
}
