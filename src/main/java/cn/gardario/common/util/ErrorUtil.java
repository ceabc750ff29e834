package cn.gardario.common.util;

/**
 * An error code and its message, handed from the recognizers to the talk listener.
 */
public class ErrorUtil {

	public int code;
	public String message;

	public ErrorUtil(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return code + ";" + message;
	}
}
