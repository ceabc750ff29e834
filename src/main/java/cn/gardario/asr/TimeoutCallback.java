/*
 * Called by TimeoutTimer from its timer thread when time runs out.
 */
package cn.gardario.asr;

public interface TimeoutCallback {
	void onTimeout();
}
