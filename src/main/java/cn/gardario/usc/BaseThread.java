/*
 * Base for worker threads whose volatile stop and cancel flags let another thread ask the running
 * thread to end; subclasses check them in run.
 */
package cn.gardario.usc;

abstract class BaseThread extends Thread {
	private boolean mDebug = false;
	protected volatile boolean mStopMark = false;
	protected volatile boolean mCancelMark = false;
	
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
