/*
 * Contract for sending a message identified by its ID, with failures surfacing as SmsException.
 */
package cn.gardario.ishuoshuo.service.sms;

public interface MessageSender{

	public static final String RECIPIENTS_SEPARATOR = ";";
	
	
	public void sendMessage(long messageID) throws SmsException ;
	
	
}
