package cn.gardario.asr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands each message to the MessageListener on the main thread.
 */
class ListenerHandler extends Handler {
	private final MessageListener listener;

	ListenerHandler(MessageListener listener) {
		super(Looper.getMainLooper());
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		if (listener != null) {
			listener.onMessage(msg);
		}
	}
}
