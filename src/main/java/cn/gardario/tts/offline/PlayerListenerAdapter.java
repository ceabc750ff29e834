package cn.gardario.tts.offline;

/**
 * Turns player events into the messages MSG_BEGIN, MSG_BUFFER and MSG_END. Cancel is posted by
 * OfflineTTSEngine.cancel instead.
 */
class PlayerListenerAdapter implements TTSPlayerListener {
	final OfflineTTSEngine owner;

    PlayerListenerAdapter(OfflineTTSEngine owner) {
		this.owner = owner;
	}

    @Override
    public void onBuffer() {
        owner.handler.sendEmpty(OfflineTTSEngine.MSG_BUFFER);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onPlayBegin() {
        owner.handler.sendEmpty(OfflineTTSEngine.MSG_BEGIN);
    }

    @Override
    public void onPlayEnd() {
        owner.handler.sendEmpty(OfflineTTSEngine.MSG_END);
    }
}
