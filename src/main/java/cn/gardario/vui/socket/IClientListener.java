/*
 * Callbacks through which RCClient and IPScanner report received text and connect, disconnect and
 * scan status codes.
 */
package cn.gardario.vui.socket;

public interface IClientListener {
    void onReceived(String msg);

    void onConnectResult(int status, String reason);

    void onDisconnect(int status, String reason);

    void onScanResult(int status, String reason);
}
