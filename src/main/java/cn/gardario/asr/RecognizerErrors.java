/*
 * Defines the negative error codes the recognizer reports and turns any code into a message shown
 * to the user.
 */
package cn.gardario.asr;

/**
 * Error codes the recognizer reports and their messages.
 */
public class RecognizerErrors {
	public static final int OK = 0;
	public static final int CANCELLED = -30002;
	public static final int RECORD_OPEN_FAILED = -61001;
	public static final int RECORD_FAILED = -61002;
	public static final int TIMEOUT = -62001;
	public static final int NO_FINAL_RESULT = -62002;
	public static final int HOST_UNRESOLVED = -64001;
	public static final int NETWORK_ERROR = -64002;
	public static final int SERVER_ERROR = -64003;

	/**
	 * OK gives an empty string; any code not listed, such as a non-zero status the server sends
	 * back, falls to the generic message.
	 */
	public String getMessage(int code) {
		switch (code) {
		case OK:
			return "";
		case CANCELLED:
			return "识别已取消";
		case RECORD_OPEN_FAILED:
			return "录音设备打开失败";
		case RECORD_FAILED:
			return "录音失败";
		case TIMEOUT:
			return "识别超时";
		case NO_FINAL_RESULT:
			return "未得到识别结果";
		case HOST_UNRESOLVED:
			return "识别服务器地址无法解析";
		case NETWORK_ERROR:
			return "识别服务器连接异常";
		case SERVER_ERROR:
			return "识别服务器返回错误";
		default:
			return "识别错误";
		}
	}
}
