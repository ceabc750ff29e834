/*
 * Checked exception that can carry a numeric status code alongside the usual message and cause.
 */
package cn.gardario.usc;

public class OnlinePVRException extends Exception {

	public static final String TAG = "OnlinePVRException";
	private static final long serialVersionUID = 3254591266860088543L;

	/**
	 * Stays -1 unless the constructor that takes a status code was used.
	 */
	private int statusCode = -1;

	public OnlinePVRException() {
		super();
	}

	public OnlinePVRException(String detailMessage) {
		super(detailMessage);
	}

	public OnlinePVRException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public OnlinePVRException(Throwable throwable) {
		super(throwable);
	}

	public OnlinePVRException(String detailMessage, int statusCode) {
		// Delegates to the message constructor before recording the code.
		this(detailMessage);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return this.statusCode;
	}
}
