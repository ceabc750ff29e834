package cn.gardario.tts.offline;

import android.os.Message;

class HandlerMessageDispatcher implements TTSHandlerListener {
	final OfflineTTSEngine owner;

    HandlerMessageDispatcher(OfflineTTSEngine owner) {
		this.owner = owner;
	}

	@Override
	public void onMessage(Message msg) {
		int what = msg.what;
		// Read at delivery time, so a listener set after posting still receives the message.
		// Unknown ids are ignored.
		TTSPlayerListener listener = owner.listener;
		if (listener != null) {
			// 1: begin, 2: buffer, 3: end, 4: cancel
			switch (what) {
			case 1:
				listener.onPlayBegin();
				break;
			case 2:
				listener.onBuffer();
				break;
			case 3:
				listener.onPlayEnd();
				break;
			case 4:
				listener.onCancel();
				break;
			default:
				break;
			}
		}
	}
}
