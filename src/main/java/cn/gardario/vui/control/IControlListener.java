/*
 * Callbacks for machine start and stop, scanner results, finished control keys, connection results
 * and disconnects.
 */
package cn.gardario.vui.control;

import cn.gardario.vui.util.ControlKey;

public interface IControlListener {
	void onStartMachine();

	void onStopMachine();

	void onScannerResult(String code);

	void onControlDone(ControlKey key);
	
	void onConnectResult(int resultCode);
	
	void onDisconnect();
}
