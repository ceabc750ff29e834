/*
 * Receives the messages ListenerHandler delivers on the main thread.
 */
package cn.gardario.asr;

import android.os.Message;

public interface MessageListener {
	void onMessage(Message msg);
}
