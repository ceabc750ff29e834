/*
 * Server-side callbacks: a start status with its reason, plus accept, receive and disconnect
 * events for each RCService.
 */
package cn.gardario.vui.socket;

public interface IServerListener {
    void onAcceptedClient(RCService service);

    void onDisconnect(RCService service, String reason);

    void onReceived(RCService service, String msg);

    void onStartResult(int status, String reason);
}
