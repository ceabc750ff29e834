/*
 * Callbacks for machine start and stop, a completed control key, and clients connecting or
 * disconnecting by IP address.
 */
package cn.gardario.vui.server;

import cn.gardario.vui.util.ControlKey;

public interface IServerListener {
	public abstract void onStartMachine();
	public abstract void onStopMachine();
	public abstract void onControlDone(ControlKey key);
	public abstract void onConnectClient(String ipAddress);
	public abstract void onDisconnectClient(String ipAddress);
}
