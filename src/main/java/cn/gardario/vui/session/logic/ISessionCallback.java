/*
 * Lets a session signal that it has ended and pass along intermediate debug text.
 */
package cn.gardario.vui.session.logic;

public interface ISessionCallback {
	
	public static final String TAG = "ISessionCallback";

	/**
	 *  会话结束
	 */
	public void releaseSession();
	
	/**
	 *  返回中间数据标识
	 */
	public void debugOutput(String message);

}
