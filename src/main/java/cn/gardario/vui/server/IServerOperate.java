/*
 * Starts and stops a server, attaches a listener, and reports its IP address and whether control
 * is connected.
 */
package cn.gardario.vui.server;

public interface IServerOperate {
	public abstract void setServerListener(Object listener);
	public abstract void startServer();
	public abstract void stopServer();
	public abstract String getServerIpAddress();
	public abstract boolean hasControlConnected();
}
