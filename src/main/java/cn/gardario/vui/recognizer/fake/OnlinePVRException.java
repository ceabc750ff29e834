/*
 * Exception that can carry a numeric status code next to its message.
 */
package cn.gardario.vui.recognizer.fake;

public class OnlinePVRException extends Exception {

	public static final String TAG = "OnlinePVRException";
	private static final long serialVersionUID = 3254591266860088543L;
	/**
	 * Stays -1 unless the message-and-code constructor is used, so -1 means no code was given.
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
		// Chains to the message constructor first, since this() must come first, and then records
		// the code.
		this(detailMessage);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return this.statusCode;
	}
}
