package cn.gardario.tts.offline;

/**
 * Turns player events into messages 1, 2, 3 (begin, buffer, end). Cancel is posted by
 * OfflineTTSEngine.cancel instead.
 */
class PlayerListenerAdapter implements TTSPlayerListener {
	final OfflineTTSEngine owner;

    PlayerListenerAdapter(OfflineTTSEngine owner) {
		this.owner = owner;
	}

    @Override
    public void onBuffer() {
        owner.handler.sendEmpty(2);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onPlayBegin() {
        owner.handler.sendEmpty(1);
    }

    @Override
    public void onPlayEnd() {
        owner.handler.sendEmpty(3);
    }
}
