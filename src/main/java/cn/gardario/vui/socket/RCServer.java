/*
 * Runs the server side. start, on its own thread, launches a ScanReceiver for the port, opens a
 * ServerSocket there and reports through onStartResult. It then accepts clients in a loop and
 * wraps each one in an RCService configured with the sign, timeout and heartbeat interval.
 * Finished services are pruned from mClientList before each accept. stop clears mRun, stops the
 * ScanReceiver, connects to itself to wake accept, closes the listening socket and stops every
 * service. Every access to mClientList holds the server's lock, so the list is never changed while
 * another step walks it.
 */
package cn.gardario.vui.socket;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * RC项目服务器端监听主类，需要一鉴权密钥
 * 
 */
public class RCServer {
    public static final String TAG = "RCServer";

    public static final String GODSIGN = "YOUR_GOD_SIGN";
    /**
     * Reply text that RCClient treats as a rejected sign.
     */
    public static final String INVALIDSIGN = "#INVALIDSIGN#";

    public static final int RESULT_OK = 0;
    public static final int RESULT_CREATE_SOCKET_ERROR = 1;
    public static final int RESULT_SOCKET_OPTION_ERROR = 2;
    public static final int RESULT_SOCKET_ACCPET_ERROR = 3;
    public static final int RESULT_RCV_SCAN_ERROR = 4;

    private ServerSocket mServerSocket;

    private List<RCService> mClientList = new ArrayList<RCService>();
    private int mPort;
    private String mSign;
    private boolean mRun = true;
    private int mSoTimeout = 100000;
    private int mHeartBeatInterval = 2000;
    private ScanReceiver mReceiver;

    public RCServer(String sign) {
        mSign = sign;
    }

    /**
     * The value is passed to each RCService when it is accepted, so it affects only clients
     * accepted afterwards.
     */
    public void setSoTimeout(int ms) {
        mSoTimeout = ms;
    }

    public void setHeartBeatInterval(int ms) {
        mHeartBeatInterval = ms;
    }

    public void start(final int port, final IServerListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mRun = true;
                mPort = port;

                // Created once and reused by later starts, so it keeps the sign and listener of
                // the first start.
                if (mReceiver == null) {
                    mReceiver = new ScanReceiver(mSign, listener);
                }
                // Scan packets are received on the same port number that the TCP listener uses.
                mReceiver.startReceive(mPort);

                try {
                    mServerSocket = new ServerSocket(port);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onStartResult(RESULT_CREATE_SOCKET_ERROR, e.toString());
                    }
                    return;
                }
                try {
                    mServerSocket.setReuseAddress(true);
                } catch (SocketException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onStartResult(RESULT_SOCKET_OPTION_ERROR, e.toString());
                    }
                    return;
                }

                if (listener != null) {
                    listener.onStartResult(RESULT_OK, null);
                }

                Socket socketClient;
                // Each pass first drops services whose isDie is true, then blocks in accept.
                while (mRun) {
                    updateClientList();
                    try {
                        socketClient = mServerSocket.accept();
                    } catch (IOException e) {
                        // After stop closes the socket, accept throws; the error is reported, and
                        // the loop exits because mRun is false. Other accept errors are reported
                        // and accepting continues.
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onStartResult(RESULT_SOCKET_ACCPET_ERROR, e.toString());
                        }
                        continue;
                    }
                    // create a new clientService
                    try {
                        // If setting up the service fails, only this client's socket is closed and
                        // accepting goes on.
                        RCService service = new RCService(socketClient, mSign, listener);
                        service.setSoTimeout(mSoTimeout);
                        service.setHeartBeatInterval(mHeartBeatInterval);
                        // a service accepted after stop (its wake-up connection) is stopped at once
                        synchronized (RCServer.this) {
                            if (mRun) {
                                mClientList.add(service);
                            } else {
                                service.reqStop();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            socketClient.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Holds the same lock as the add step in the accept loop, so every service is either in the
     * list when it is walked here or is stopped by the loop itself.
     */
    public synchronized void stop() {
        mRun = false;
        if (mReceiver != null) {
            mReceiver.stopReceive();
        }

        try {
            // wakes up the blocking accept()
            new Socket("127.0.0.1", mPort);
            if (mServerSocket != null) {
                mServerSocket.close();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (RCService service : mClientList) {
            service.reqStop();
        }
        updateClientList();
    }

    /**
     * Collects dead services first and removes them afterwards, because removing inside the
     * for-each loop would throw ConcurrentModificationException.
     */
    private synchronized void updateClientList() {
        List<RCService> dieList = new ArrayList<RCService>();
        for (RCService service : mClientList) {
            if (service.isDie()) {
                dieList.add(service);
            }
        }
        mClientList.removeAll(dieList);
    }
}
