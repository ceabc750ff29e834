package cn.gardario.vui.socket;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class ScanReceiver
{
    public static final String TAG = "ScanReceiver";
    
    /**
     * Payload of the wake-up datagram from stopReceive; only its arrival matters, since the loop
     * then finds mRun false.
     */
    private static final String SIG_STOP_RCV = "#STOP#";

    private DatagramSocket mUDPSocket;
    private DatagramPacket mRcvPacket;
    private boolean mRun;
    private String mMySign;
    private int mPort;
    private IServerListener mListener;

    public ScanReceiver(String sign, IServerListener listener)
    {
        mMySign = sign;
        mListener = listener;
    }

    public class RcvScanThread extends Thread
    {
    	   @Override
        public void run()
        {
            try
            {
                mUDPSocket = new DatagramSocket(IPAddress.getBindAddress(mPort));
                // One 128-byte buffer is reused for every datagram; data beyond 128 bytes is cut
                // off.
                mRcvPacket = new DatagramPacket(new byte[128], 128);
                while (mRun)
                {
                    mUDPSocket.receive(mRcvPacket);
                    byte[] data = mRcvPacket.getData();
                    int len = mRcvPacket.getLength();
                    InetAddress ia = mRcvPacket.getAddress();

                    // Decodes only the first len bytes, so bytes left in the buffer from an
                    // earlier, longer datagram do not enter the string.
                    String str = new String(data, 0, len, "UTF-8");
                    // answer scans carrying our sign
                    if (mMySign.equals(str))
                    {
                        // Example: for sign "vui" the reply is "#vui#".
                        byte[] reply = ("#" + str + "#").getBytes("UTF-8");
                        DatagramPacket sendPacket = new DatagramPacket(reply, reply.length);
                        sendPacket.setAddress(ia);
                        // The reply goes to mPort rather than the probe's source port, so the
                        // scanner must listen on that port.
                        sendPacket.setPort(mPort);
                        mUDPSocket.send(sendPacket);
                    }
                }
            }
            catch (SocketException e)
            {
                // A bind failure, such as the port being in use, arrives here as a
                // SocketException.
                e.printStackTrace();
                if (mListener != null)
                {
                    mListener.onStartResult(RCServer.RESULT_RCV_SCAN_ERROR, e.toString());
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                if (mListener != null)
                {
                    mListener.onStartResult(RCServer.RESULT_RCV_SCAN_ERROR, e.toString());
                }
            }
        }
    }

    public void startReceive(int port)
    {
        mRun = true;
        mPort = port;
        new RcvScanThread().start();
    }

    public void stopReceive()
    {
        // Cleared before the wake-up datagram so the loop exits after its receive returns.
        mRun = false;
        try
        {
            // wake up the blocking receive
            byte[] data = SIG_STOP_RCV.getBytes("UTF-8");
            DatagramPacket p = new DatagramPacket(data, data.length);
            p.setPort(mPort);
            p.setAddress(InetAddress.getByName("127.0.0.1"));
            if (mUDPSocket != null)
            {
                mUDPSocket.send(p);
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if (mUDPSocket != null)
        {
            mUDPSocket.close();
        }
    }
}
