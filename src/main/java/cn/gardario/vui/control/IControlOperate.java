/*
 * Commands for control keys, the scanner, machine start and stop, and connecting to or leaving an
 * address; the listener is passed as a plain Object.
 */
package cn.gardario.vui.control;

import cn.gardario.vui.util.ControlKey;

public interface IControlOperate {
	void setControlListener(Object listener);

	void doControl(ControlKey key);

	void startScanner();

	void stopScanner();

	void startMachine();

	void stopMachine();
	
	void connect(String address);
	
	void disconnect();
}
