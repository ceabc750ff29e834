/*
 * Android Handler that hands each delivered message to a replaceable TTSHandlerListener; sendEmpty
 * and sendObject post by id to its Looper's thread, and messages arriving with no listener set are
 * dropped.
 */
package cn.gardario.tts.offline;

import android.os.Handler;
import android.os.Message;

public class TTSHandler extends Handler {
	private TTSHandlerListener listener;

	public TTSHandler(TTSHandlerListener listener) {
		super();
		this.listener = listener;
	}
	
	public void sendEmpty(int messageId) {
		sendEmptyMessage(messageId);
	}
	
	public void sendObject(int messageId, Object obj) {
		obtainMessage(messageId, obj).sendToTarget();
	}
	
	public void setListener(TTSHandlerListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		if (listener != null) {
			listener.onMessage(msg);
		}
	}
}
