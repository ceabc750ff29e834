/*
 * Base for worker threads that share two volatile flags, stop and cancel, which a caller sets from
 * another thread and a subclass reads inside run; a debug switch is kept alongside.
 */
package cn.gardario.vui.recognizer.fake;

abstract class BaseThread extends Thread {
	private boolean mDebug = false;
	protected volatile boolean mStopMark = false;
	protected volatile boolean mCancelMark = false;

	public BaseThread() {
		mStopMark = false;
		mCancelMark = false;
	}

	public void setStopMark() {
		mStopMark = true;
	}

	public void setCancelMark() {
		mCancelMark = true;
	}

	public boolean isCancelled() {
		return mCancelMark;
	}

	public boolean isDebug() {
		return mDebug;
	}

	public void setDebug(boolean debug) {
		mDebug = debug;
	}
}
