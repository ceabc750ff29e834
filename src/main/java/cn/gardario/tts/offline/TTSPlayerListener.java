/*
 * Playback events that HandlerMessageDispatcher delivers to the app from handler messages.
 */
package cn.gardario.tts.offline;

public interface TTSPlayerListener {
	void onPlayBegin();
	void onPlayEnd();
	void onBuffer();
	void onCancel();
}
