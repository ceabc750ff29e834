/*
 * Runs on the TTSHandler's thread and turns the ids MSG_BEGIN, MSG_BUFFER, MSG_END and MSG_CANCEL
 * into the matching calls on the engine's listener.
 */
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
		// The listener is read at delivery time; with none set, or for an unknown id, the message
		// is ignored.
		TTSPlayerListener listener = owner.listener;
		if (listener != null) {
			switch (what) {
			case OfflineTTSEngine.MSG_BEGIN:
				listener.onPlayBegin();
				break;
			case OfflineTTSEngine.MSG_BUFFER:
				listener.onBuffer();
				break;
			case OfflineTTSEngine.MSG_END:
				listener.onPlayEnd();
				break;
			case OfflineTTSEngine.MSG_CANCEL:
				listener.onCancel();
				break;
			default:
				break;
			}
		}
	}
}
