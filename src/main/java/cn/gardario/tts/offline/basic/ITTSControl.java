package cn.gardario.tts.offline.basic;

import android.content.Context;

import cn.gardario.tts.offline.TTSPlayerListener;

/**
 * TTS interface.
 * 
 */
public interface ITTSControl {

	/**
	 * Initialize  TTS engine.
	 * 
	 * @param rootpath
	 *            the root directory of data file.
	 */
	public abstract void initTTSEngine(Context context, String rootpath);

	/**
	 * Play a TTS request.
	 */
	public abstract void play(String word);

	/**
	 * Cancel a on going TTS request.
	 */
	public abstract void cancel();
	
	/**
	 * Stop, pause, cancel and release take no arguments and return nothing, so any failure is not
	 * reported through this interface.
	 */
	public abstract void stop();

	public abstract void pause();

	public abstract void releaseTTSEngine();

	/**
	 * Types are plain ints. This interface defines no constants or range for them.
	 */
	public abstract int getTTSType();

	public abstract boolean isDebug();

	public abstract void setDebug(boolean debug);

	public abstract void setDebugDir(String dir);

	public abstract void setTTSListener(TTSPlayerListener listener);

	public abstract void setType(int type);
	
	public abstract void setStreamType(int type);

}
