package cn.gardario.asr;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Fires the callback once, getTimeout() ms after start(). cancel() and reset() disarm it; reset()
 * also clears the timed-out flag.
 */
class TimeoutTimer {
	private final TimeoutCallback callback;
	private int timeoutMs = 10 * 1000;
	private Timer timer = null;
	private volatile boolean timedOut = false;

	TimeoutTimer(TimeoutCallback callback) {
		this.callback = callback;
	}

	synchronized void start() {
		cancel();
		timedOut = false;
		timer = new Timer("asr-timeout", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timedOut = true;
				if (callback != null) {
					callback.onTimeout();
				}
			}
		}, timeoutMs);
	}

	synchronized void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	synchronized void reset() {
		cancel();
		timedOut = false;
	}

	boolean isTimedOut() {
		return timedOut;
	}

	void setTimeout(int ms) {
		timeoutMs = ms;
	}

	int getTimeout() {
		return timeoutMs;
	}
}
