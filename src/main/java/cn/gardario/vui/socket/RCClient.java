/*
 * Keeps one TCP connection to a server. connect opens the socket on a new thread, starts a receive
 * thread and a send thread, and then stays in a loop that queues heartbeats. Outgoing text passes
 * through mMsgQueue to the send thread, which writes each message with the sign in front. The
 * receive thread drops heartbeats and hands other messages to the listener. A failing thread calls
 * disconnect, which clears mRun, wakes the send thread with a queue marker and closes the socket
 * so the other threads end too. Results use the RESULT_ codes, which IPScanner shares for scans.
 */
package cn.gardario.vui.socket;

import cn.gardario.common.util.LogUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * RC项目客户端主类
 * 
 */
public class RCClient {
    public static final String TAG = "RCClient";

    public static final int RESULT_CONNECT_OK = 0;
    public static final int RESULT_DISCONNECT_UNKNOWN_HOST = 1;
    public static final int RESULT_DISCONNECT_TIMEOUT = 2;
    public static final int RESULT_DISCONNECT_BY_REMOTE = 3;
    public static final int RESULT_DISCONNECT_INVALID_SIGN = 4;
    public static final int RESULT_SCAN_FAILED = 5;
    public static final int RESULT_SCAN_GET_HOST = 6;

    /**
     * Queue marker that makes the send thread stop instead of writing; it is never sent.
     */
    private static final String SIGNAL_BLOCKING_OVER = "##SIGNAL_BLOCKING_OVER##";
    /**
     * Queued every mHeartBeatInterval ms by the connect thread and dropped by the receive thread
     * when one arrives.
     */
    private static final String SIGNAL_HEART_BEAT = "##HB##";

    private IClientListener mListener;
    /**
     * Read timeout in ms; with the default, 100000 ms without any incoming message makes readUTF
     * fail, and the connection ends with RESULT_DISCONNECT_TIMEOUT.
     */
    private int mSoTimeout = 100000;
    private int mHeartBeatInterval = 2000;
    private Socket mSocket;
    private String mSign;
    /**
     * Stop flag shared by all of the client's threads; it starts true, so the first connect does
     * not join any threads.
     */
    private boolean mRun = true;
    private BlockingQueue<String> mMsgQueue = new LinkedBlockingQueue<String>();
    private SendThread mSendThread;
    private ReceiveThread mReceiveThread;

    public RCClient(String sign) {
        mSign = sign;
    }

    /**
     * Takes effect on the next connect, because it is applied only when the socket is set up.
     */
    public void setSoTimeout(int ms) {
        mSoTimeout = ms;
    }

    /**
     * Read before each heartbeat sleep, so a change applies from the next beat.
     */
    public void setHeartBeatInterval(int ms) {
        mHeartBeatInterval = ms;
    }

    /**
     * Returns immediately and reports the outcome through onConnectResult; on success the worker
     * thread stays alive as the heartbeat loop until mRun is cleared.
     */
    public void connect(final String hostname, final int port, final IClientListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The threads of a stopped connection end first, so none of them takes this
                    // one's messages or signals, closes it, or reports to its listener.
                    if (!mRun) {
                        try {
                            if (mSendThread != null) {
                                mSendThread.join();
                            }
                            if (mReceiveThread != null) {
                                mReceiveThread.join();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    mListener = listener;
                    mRun = true;
                    // Drops messages, and any marker left over from the previous connection; a
                    // leftover marker would stop the new send thread at once.
                    mMsgQueue.clear();
                    LogUtil.i(TAG, "try to connect " + hostname + ":" + port);
                    // Blocks until connected or failed; any IOException other than an unknown host
                    // is reported as RESULT_DISCONNECT_TIMEOUT.
                    mSocket = new Socket(hostname, port);
                    mSocket.setKeepAlive(true);
                    mSocket.setSoTimeout(mSoTimeout);
                    // Both streams are obtained on this thread, so a failure to get them also ends
                    // in the catch blocks below.
                    mReceiveThread = new ReceiveThread(mSocket);
                    mReceiveThread.start();
                    mSendThread = new SendThread(mSocket);
                    mSendThread.start();

                    if (mListener != null) {
                        mListener.onConnectResult(RESULT_CONNECT_OK, null);
                    }
                    LogUtil.i(TAG, "connect success");
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    // Clearing mRun here makes a later connect join the threads of this attempt
                    // first; the listener set above still receives the failure.
                    disconnect();
                    if (mListener != null) {
                        mListener.onConnectResult(RESULT_DISCONNECT_UNKNOWN_HOST, e.toString());
                    }
                    return;
                } catch (IOException e) {
                    disconnect();
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.onConnectResult(RESULT_DISCONNECT_TIMEOUT, e.toString());
                    }
                    return;
                }

                // Queues a heartbeat every mHeartBeatInterval ms, every 2 s by default, so
                // outgoing traffic continues while idle, until disconnect clears mRun.
                while (mRun) {
                    sendMsg(SIGNAL_HEART_BEAT);
                    try {
                        Thread.sleep(mHeartBeatInterval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Only queues the text; the send thread writes it later. Messages queued while no connection
     * exists are dropped by the next connect.
     */
    public void sendMsg(String msg) {
        mMsgQueue.offer(msg);
    }

    /**
     * The listener is cleared first so that no thread reports the stop this call causes.
     */
    public void reqStop() {
        mListener = null;
        disconnect();
    }

    /**
     * May run on any thread and more than once; the marker unblocks take(), and closing the socket
     * makes a blocked readUTF throw.
     */
    public void disconnect() {
        mRun = false;
        mMsgQueue.offer(SIGNAL_BLOCKING_OVER);
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes queued messages until the marker arrives or mRun is false. writeUTF sends a 2-byte
     * length followed by modified UTF-8, so the sign plus the message must fit in 65535 bytes; for
     * sign abc and message hi the payload is abchi.
     */
    public class SendThread extends Thread {
        private DataOutputStream dos;

        public SendThread(Socket socket) throws IOException {
            dos = new DataOutputStream(socket.getOutputStream());
        }

        @Override
        public void run() {
            try {
                String msg;
                while (mRun) {
                    msg = null;
                    try {
                        msg = mMsgQueue.take();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The marker ends the loop without writing, and the finally block then closes
                    // the stream.
                    if (msg.equals(SIGNAL_BLOCKING_OVER)) {
                        break;
                    }

                    if (dos != null) {
                        dos.writeUTF(mSign + msg);
                        dos.flush();
                        LogUtil.i(TAG, "send " + msg);
                    }
                }
            } catch (IOException e) {
                // A write error stops the whole client; closing the socket also makes the receive
                // thread fail, and that thread may report its own onDisconnect.
                e.printStackTrace();
                disconnect();
                if (mListener != null) {
                    mListener.onDisconnect(RESULT_DISCONNECT_TIMEOUT, e.toString());
                }
                return;
            } finally {
                // Closing a socket's output stream also closes the socket.
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reads one writeUTF-framed message at a time until mRun is false; heartbeats are dropped and
     * any other text goes to onReceived.
     */
    public class ReceiveThread extends Thread {
        private DataInputStream dis;

        public ReceiveThread(Socket socket) throws IOException {
            dis = new DataInputStream(socket.getInputStream());
        }

        @Override
        public void run() {
            try {
                while (mRun) {
                    if (dis != null) {
                        // Blocks up to mSoTimeout ms; longer silence throws and ends the
                        // connection.
                        String msg = dis.readUTF();
                        LogUtil.i(TAG, "receive " + msg);
                        if (!msg.equals(SIGNAL_HEART_BEAT)) {
                            // An invalid-sign reply disconnects and reports
                            // RESULT_DISCONNECT_INVALID_SIGN, and the same text is still passed to
                            // onReceived afterwards.
                            if (msg.equals(RCServer.INVALIDSIGN)) {
                                disconnect();
                                if (mListener != null) {
                                    mListener.onDisconnect(RESULT_DISCONNECT_INVALID_SIGN, "");
                                }
                            }

                            if (mListener != null) {
                                mListener.onReceived(msg);
                            }

                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                disconnect();

                if (mListener != null) {
                    // EOF means the peer closed the stream. Any other error, including a read
                    // timeout or the local close done by disconnect, is reported as
                    // RESULT_DISCONNECT_TIMEOUT unless reqStop has cleared the listener.
                    if (e instanceof EOFException) {
                        mListener.onDisconnect(RESULT_DISCONNECT_BY_REMOTE,
                                "RECEIVING...REMOTE DISCONNECT");
                    } else {
                        mListener.onDisconnect(RESULT_DISCONNECT_TIMEOUT, e.toString());
                    }
                }
                return;
            } finally {
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
