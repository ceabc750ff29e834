/*
 * Finds servers by UDP on the local range of a given IPv4 address: it sends the sign to hosts .2
 * through .254 that share the first three octets, and records each sender whose reply is the sign
 * wrapped in #. startScan runs init and parseIp on a worker thread, then starts one receive thread
 * and one send thread. Those threads share the socket, both packets and mAddressScanned. Each
 * matching reply is reported through onScanResult with RESULT_SCAN_GET_HOST, and that host is not
 * probed again in the same scan. stopScan clears mRun, wakes the blocked receive with a local
 * packet and closes the socket.
 */
package cn.gardario.vui.socket;

import cn.gardario.common.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.StringTokenizer;

/**
 * 向服务器端UDP端口发送密钥包，监听返回包，得到服务端IP地址
 * 
 */
public class IPScanner {
    public static final String TAG = "IPScanner";
    /**
     * Sent by stopScan only to unblock receive(); it does not equal mSignBack unless the sign is
     * STOP.
     */
    private static final String SIG_STOP_RCV = "#STOP#";
    private int mPort;
    private DatagramSocket mUDPSocket;
    private DatagramPacket mSendPacket;
    private DatagramPacket mRcvPacket;
    private String mSign;
    /**
     * Exact reply text that counts as a server answer; for sign k1 it is #k1#.
     */
    private String mSignBack;
    private IClientListener mListener;
    /**
     * Hosts that have already answered; both threads use it, always inside a synchronized block on
     * the set itself.
     */
    private HashSet<String> mAddressScanned;
    /**
     * Filled by parseIp; ScanSend uses only the first three octets.
     */
    private int[] mInet4Addr = new int[4];
    private boolean mRun;

    public IPScanner(String sign) {
        mSign = sign;
        mSignBack = "#" + mSign + "#";
        mAddressScanned = new HashSet<String>();
    }

    public void setListener(IClientListener listener) {
        mListener = listener;
    }

    /**
     * Returns at once; if init or parseIp fails, the worker thread reports RESULT_SCAN_FAILED
     * through onScanResult and no scan threads start.
     */
    public void startScan(final String ip, final int port) {
        mPort = port;
        mRun = true;
        // Clearing lets hosts found in an earlier scan be probed and reported again.
        mAddressScanned.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = init();
                LogUtil.i(TAG, "scan init status is " + success);
                if (!success) {
                    if (mListener != null) {
                        mListener.onScanResult(RCClient.RESULT_SCAN_FAILED, "init failed");
                    }
                    return;
                }
                success = parseIp(ip);
                LogUtil.i(TAG, "scan parse ip status is " + success);
                if (success) {
                    new ScanReceive().start();
                    new ScanSend().start();
                } else {
                    if (mListener != null) {
                        mListener.onScanResult(RCClient.RESULT_SCAN_FAILED, "parse ip failed");
                    }
                    return;
                }

            }
        }).start();
    }

    public void stopScan() {
        // Cleared first so that both loops leave once their current call returns.
        mRun = false;
        try {
            // The self-addressed packet unblocks a receive() waiting on this socket, after which
            // ScanReceive sees mRun false.
            byte[] arr = SIG_STOP_RCV.getBytes("UTF-8");
            DatagramPacket dsp = new DatagramPacket(arr, arr.length);
            dsp.setPort(mPort);
            dsp.setAddress(InetAddress.getByName("127.0.0.1"));
            if (mUDPSocket != null) {
                mUDPSocket.send(dsp);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mUDPSocket != null) {
            mUDPSocket.close();
        }
    }

    /**
     * Creates and binds the UDP socket only while none exists; setReuseAddress is called before
     * bind because it must precede binding to take effect. Returns false on a socket or encoding
     * error.
     */
    private boolean init() {
        boolean ret = true;
        try {
            if (mUDPSocket == null) {
                mUDPSocket = new DatagramSocket(null);
                mUDPSocket.setReuseAddress(true);
                mUDPSocket.bind(IPAddress.getBindAddress(mPort));
            }

            byte[] arr = mSign.getBytes("UTF-8");
            mSendPacket = new DatagramPacket(arr, arr.length);
            mSendPacket.setPort(mPort);

            // The 128-byte buffer truncates longer replies, and a truncated reply can never equal
            // mSignBack.
            mRcvPacket = new DatagramPacket(new byte[128], 128);
        } catch (SocketException e) {
            e.printStackTrace();
            ret = false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    private boolean parseIp(String ip) {
        boolean success = false;
        if (null == ip) {
            LogUtil.i(TAG, ".parseIp.ip is null.");
        } else {
            LogUtil.i(TAG, ".parseIp.." + ip);
            StringTokenizer st = new StringTokenizer(ip, ".");
            int count = st.countTokens();

            if (count == 4) {
                for (int i = 0; i < 4; i++) {
                    mInet4Addr[i] = Integer.parseInt(st.nextToken());
                    if (mInet4Addr[i] < 0 || mInet4Addr[i] > 255) {
                        return success;
                    }
                }
                success = true;
            }
        }
        return success;
    }

    /**
     * Blocks in receive() until mRun is false. A packet counts only if its UTF-8 text equals
     * mSignBack, and every match is reported, including a repeat from the same host.
     */
    public class ScanReceive extends Thread {
        @Override
        public void run() {
            while (mRun) {
                try {
                    // If stopScan or an error closed the socket while mRun is still true, it is
                    // recreated with the same options and port so receiving continues.
                    if (mUDPSocket.isClosed()) {
                        mUDPSocket = new DatagramSocket(null);
                        mUDPSocket.setReuseAddress(true);
                        mUDPSocket.bind(IPAddress.getBindAddress(mPort));
                    }
                    mUDPSocket.receive(mRcvPacket);
                    byte[] arr = mRcvPacket.getData();
                    int len = mRcvPacket.getLength();
                    InetAddress ia = mRcvPacket.getAddress();
                    if (ia != null) {
                        String ip = ia.getHostAddress();
                        String msg = new String(arr, 0, len, "UTF-8");
                        if (mSignBack.equals(msg)) {
                            synchronized (mAddressScanned) {
                                mAddressScanned.add(ip);
                            }
                            if (mListener != null) {
                                mListener.onScanResult(RCClient.RESULT_SCAN_GET_HOST, ip);
                            }
                        }
                    }
                } catch (IOException e) {
                    // Any I/O error, including the close done by stopScan, is only logged; the
                    // loop then rechecks mRun.
                    e.printStackTrace();
                }
            }

        }
    }

    public class ScanSend extends Thread {

        @Override
        public void run() {
            LogUtil.i(TAG, "..ScanSend thread run....");
            String prefix = mInet4Addr[0] + "." + mInet4Addr[1] + "." + mInet4Addr[2] + ".";

            boolean skip;
            for (int i = 2; i < 255 && mRun; i++) {
                String ip = prefix + i;

                synchronized (mAddressScanned) {
                    skip = mAddressScanned.contains(ip);
                }

                if (!skip) {
                    try {
                        InetAddress ia = InetAddress.getByName(ip);
                        // Every probe reuses the one shared send packet and changes only its
                        // address.
                        mSendPacket.setAddress(ia);
                        mUDPSocket.send(mSendPacket);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // After the last host of a round, the counter is reset and the thread pauses 5 s
                // before starting the next round.
                if (i == 254) {
                    LogUtil.i(TAG, "..scan again after 5s....");
                    // the loop increment brings it back to 2
                    i = 1;
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
