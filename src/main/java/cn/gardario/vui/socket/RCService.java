/*
 * Runs one accepted TCP connection as a message channel. A receive thread reads length-prefixed
 * UTF strings, checks and strips the shared sign prefix, and passes the rest to the listener. A
 * send thread drains a queue that sendMsg and a heartbeat thread fill. All three threads loop on
 * mRun and share mMsgQueue. disconnect clears mRun, queues a sentinel so the blocked send thread
 * wakes, and closes the socket so the blocked readUTF fails. An IOException on either I/O thread
 * calls disconnect and then onDisconnect.
 */
package cn.gardario.vui.socket;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RCService
{
    public static final String TAG = "RCService";
    
    /**
     * Sentinel queued by disconnect; the send thread leaves its loop when it takes this value, so
     * it is never written to the peer.
     */
    private static final String SIGNAL_BLOCKING_OVER = "##SIGNAL_BLOCKING_OVER##";
    /**
     * Queued by the heartbeat thread every mHeartBeatInterval ms; on the receive side a signed
     * heartbeat is dropped instead of reaching the listener.
     */
    private static final String SIGNAL_HEART_BEAT = "##HB##";
    
    // socket
    private Socket mSocket;
    private String mAddress;
    /**
     * Read timeout in ms (100 * 1000 = 100 s), applied in the constructor; a readUTF that waits
     * longer throws SocketTimeoutException, an IOException that ends the connection.
     */
    private int mSoTimeout = 100 * 1000;
    private int mHeartBeatInterval = 2000;
    /**
     * Loop flag read by the receive, send and heartbeat threads; only disconnect clears it.
     */
    private boolean mRun = true;
    private String mSign;
    private ReceiveThread mReceiveThread;
    private SendThread mSendThread;
    /**
     * LinkedBlockingQueue without a bound has capacity Integer.MAX_VALUE, so offer from any thread
     * does not block.
     */
    private BlockingQueue<String> mMsgQueue = new LinkedBlockingQueue<String>();
    private IServerListener mListener;
    
    public RCService(Socket socket, String sign, IServerListener listener) throws IOException
    {
        mSocket = socket;
        mAddress = mSocket.getInetAddress().getHostAddress();
        mSign = sign;
        mListener = listener;
        mSocket.setKeepAlive(true);
        mSocket.setSoTimeout(mSoTimeout);
        // Both I/O threads are started before onAcceptedClient, so sendMsg already works and
        // messages may already arrive when the listener hears of the client.
        mReceiveThread = new ReceiveThread(socket);
        mReceiveThread.start();
        mSendThread = new SendThread(socket);
        mSendThread.start();
        if (mListener != null)
        {
            mListener.onAcceptedClient(this);
        }
        // Heartbeat producer: queues SIGNAL_HEART_BEAT, sleeps the interval, and repeats until
        // disconnect clears mRun.
        new Thread(new Runnable() {
            
            @Override
            public void run()
            {
                while (mRun)
                {
                    mMsgQueue.offer(SIGNAL_HEART_BEAT);
                    try
                    {
                        Thread.sleep(mHeartBeatInterval);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
    
    protected void setSoTimeout(int timeout)
    {
        mSoTimeout = timeout;
    }
    
    protected void setHeartBeatInterval(int interval)
    {
        mHeartBeatInterval = interval;
    }
    
    protected boolean isDie()
    {
        return !mRun;
    }
    
    public Socket getSocket()
    {
        return mSocket;
    }
    
    /**
     * Only queues the message; the send thread writes messages in queue order, and anything queued
     * after disconnect is never sent.
     */
    public void sendMsg(String msg)
    {
        mMsgQueue.offer(msg);
    }
    
    protected void reqStop()
    {
        // Cleared before disconnect so that the IOException which closing the socket causes in the
        // I/O threads finds no listener to notify.
        mListener = null;
        disconnect();
    }
    
    private void disconnect()
    {
        mRun = false;
        // Wakes the send thread, which may be blocked in take() with nothing else queued.
        mMsgQueue.offer(SIGNAL_BLOCKING_OVER);
        if (mSocket != null)
        {
            try
            {
                // Closing the socket makes the receive thread's blocked readUTF throw, which ends
                // that loop.
                mSocket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     *接收线程：获取客端发送的请求指令：
     */
    public class ReceiveThread extends Thread
    {
        private DataInputStream dis;
        
        public ReceiveThread(Socket socket) throws IOException
        {
            dis = new DataInputStream(socket.getInputStream());
        }
        
        @Override
        public void run()
        {
            try
            {
                while (mRun)
                {
                    if (dis != null)
                    {
                        // readUTF blocks until a whole length-prefixed string arrives; it throws
                        // EOFException when the peer closes, or a timeout after mSoTimeout.
                        String msg = dis.readUTF();
                        Log.i(TAG, TAG + " ..received from " + mAddress + " = " + msg);
                        // Example with sign "ab": "abhello" reaches the listener as "hello",
                        // "ab##HB##" is dropped, and "hello" alone gets "#INVALIDSIGN#" queued
                        // back.
                        if (msg.startsWith(mSign))
                        {
                            msg = msg.substring(mSign.length());
                            if (!SIGNAL_HEART_BEAT.equals(msg))
                            {
                                if (mListener != null)
                                {
                                    mListener.onReceived(RCService.this, msg);
                                }
                            }
                        }
                        else
                        {
                            // 告知客端非法的签名信息
                            sendMsg("#INVALIDSIGN#");
                        }
                    }
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // A read failure of any kind, timeout included, tears down the whole connection,
                // which stops the send thread too.
                disconnect();
                if (mListener != null)
                {
                    mListener.onDisconnect(RCService.this, e.toString());
                }
            }
            finally
            {
                if (dis != null)
                {
                    try
                    {
                        dis.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * 发送线程：向连接的客户端发送数据
     */
    public class SendThread extends Thread
    {
        private DataOutputStream dos;
        
        public SendThread(Socket socket) throws IOException
        {
            dos = new DataOutputStream(socket.getOutputStream());
        }
        
        @Override
        public void run()
        {
            try
            {
                while (mRun)
                {
                    String msg = null;
                    try
                    {
                        // Blocks until sendMsg, the heartbeat thread or disconnect queues
                        // something.
                        msg = mMsgQueue.take();
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    
                    if (msg.equals(SIGNAL_BLOCKING_OVER))
                    {
                        break;
                    }
                    if (dos != null)
                    {
                        // writeUTF uses the same length-prefixed framing that readUTF expects;
                        // flush sends each message at once instead of leaving it buffered.
                        dos.writeUTF(msg);
                        dos.flush();
                        Log.i(TAG, TAG + " ..send to " + mAddress + " = " + msg);
                    }
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // A write failure also closes the socket, which ends the receive thread.
                disconnect();
                if (mListener != null)
                {
                    mListener.onDisconnect(RCService.this, e.toString());
                }
            }
            finally
            {
                if (dos != null)
                {
                    try
                    {
                        dos.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
