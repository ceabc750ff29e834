// Stand-in for the offline TTS engine SDK (com.ht.tts): the synthesizer's callback.
package com.ht.tts;

/**
 * Callback of the synthesizer thread g.
 */
public interface d {
	/** Synthesis is over; no more samples follow. */
	void a();

	/** size samples of 16-bit mono PCM at SVTTS.SAMPLE_RATE; pcm may be reused afterwards. */
	void a(short[] pcm, int size);

	/** Synthesis is under way but no samples are ready yet. */
	void b();
}
