/*
 * Callback that TTSHandler calls on its thread for each message.
 */
package cn.gardario.tts.offline;

import android.os.Message;

public interface TTSHandlerListener {
	public void onMessage(Message msg);
}
