/*
 * Receives synthesizer callbacks for OfflineTTSEngine, passing them to its current player or
 * posting MSG_BUFFER to its handler.
 */
package cn.gardario.tts.offline;

class SynthCallbackAdapter implements com.ht.tts.d {
	final OfflineTTSEngine owner;
	SynthCallbackAdapter(OfflineTTSEngine owner) {
		this.owner = owner;
	}
	
	@Override
	public void a() {
		if (owner.player != null)
			owner.player.e();
	}
	
	@Override
	public void a(short[] pcm, int size) {
		// Copies the first size samples, so the player gets its own array.
		short[] gen = new short[size];
		System.arraycopy(pcm, 0, gen, 0, size);
		if (owner.player != null)
			owner.player.a(gen);
	}
	
	@Override
	public void b() {
		owner.handler.sendEmpty(OfflineTTSEngine.MSG_BUFFER);
	}
}
