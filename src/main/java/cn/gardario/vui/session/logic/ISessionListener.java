package cn.gardario.vui.session.logic;

/**
 * Receives each finished protocol string that a session produces.
 */
public interface ISessionListener {
	/**
	 * 对外输出处理完的请求协议。
	 * @param protocol 最终要输出的协议
	 */
	public void outputProtocal(String protocol);
}
