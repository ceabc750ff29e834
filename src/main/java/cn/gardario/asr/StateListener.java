package cn.gardario.asr;

/**
 * Upload progress: the number of audio bytes sent so far.
 */
public interface StateListener {
	void onState(int state);
}
