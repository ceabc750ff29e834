package cn.gardario.ishuoshuo.service.sms;

/**
 * Thrown by MessageSender when a message cannot be sent.
 */
public class SmsException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public SmsException(String message) {
		super(message);
	}
}
