/*
 * Base for UDP clients that frame each payload with a 4-byte big-endian header: 2 bytes of total
 * length followed by 2 bytes of sequence number. Subclasses set host and port and open the socket
 * in createSocket, which does nothing here; send, receive and close work on that shared socket
 * field. receive reads one datagram, checks the header length against the bytes received and
 * returns the payload without the header. close releases the socket and sets it to null, so
 * createSocket must run again before any further use. Subclasses apply timeout, in milliseconds,
 * when they create the socket.
 */
package com.tencent.igame.priority.sdk.common.transport;

import com.tencent.igame.priority.sdk.common.exception.SocketException;
import com.tencent.igame.priority.sdk.common.exception.UdpException;
import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public abstract class AbstractUdpClient
{
    protected DatagramSocket socket;

    /** 超时时间 */
    protected int timeout = 1000;

    /** 主机 */
    protected String host;

    /** 端口 */
    protected int port;

    /**构造函数*/
    protected AbstractUdpClient()
    {
        super();
    }
    
    /**
     * 创建socket对象
     * @throws UdpException udp异常
     */
    protected void createSocket() throws UdpException
    {
    }

    /**
     * 设置超时时间
     * @param timeout timeout
     */
    protected void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }
    
    /**
     * 设置目标主机和端口
     * @param host host
     * @param port port
     */
    protected void setHostAndPort(String host, int port)
    {
        this.host = host;
        this.port = port;
    }
            
    /** 递增序列号 */
    private int sequence = 1;

    /**
     * 发送数据包
     * @param buf 发送包
     * @throws IOException io调用方法异常
     */
    protected void send(byte[] buf) throws IOException
    {
        // Example: a 10-byte payload gives totalLen 14, written as 0x00 0x0E; only the low 16 bits
        // are kept.
        int totalLen = 4 + buf.length;
        byte[] requestBuf = new byte[totalLen];
        
        // 前2字节为包总长度,后2字节为序列号
        for (int i = 0; i < 4; ++i)
        {
            if (i < 2)
            {
                requestBuf[i] = (byte)(totalLen >> ((1 - i) * 8));
            }
            else
            {
                // Bytes 2–3 hold the low 16 bits of sequence, high byte first; 1 is written as
                // 0x00 0x01.
                requestBuf[i] = (byte)(sequence >> ((3 - i) * 8));
            }
        }

        System.arraycopy(buf, 0, requestBuf, 4, buf.length);

        DatagramPacket packet = new DatagramPacket(requestBuf,
        		requestBuf.length, new InetSocketAddress(host, port));
        // createSocket must have set socket first; unlike receive, this method does no null check.
        socket.send(packet);
        
    }

    /**
     * 接收数据包
     * @return 返回接收内容
     * @throws SocketException 套接字异常
     * @throws IOException IO异常
     */
    protected byte[] receive() throws SocketException, IOException
    {
        // Datagrams longer than 2048 bytes are cut short; packet.getLength gives the count
        // actually stored.
        byte[] buf = new byte[2048];
        
        // 连接不存在,抛出异常
        if(socket == null)
        {           
            throw new SocketException();
        }
        
        DatagramPacket packet = new DatagramPacket(buf, buf.length); 
        
        // Blocks until a datagram arrives or the socket timeout expires, which throws
        // SocketTimeoutException, an IOException.
        socket.receive(packet);
        buf = packet.getData();
        int total_len = 0;
        
        int fakeRandomNum = 0;
        // 读取响应包总长度
		for (int i = 0; i < 2; ++i) {
			total_len += (buf[i] & 0xFF) << ((1 - i) * 8);
		}
		// The header length must cover at least the 4 header bytes and must not exceed what was
		// received; 0x00 0x0A with 12 bytes received passes and yields 6 payload bytes.
		if (total_len < 4 || total_len > packet.getLength()) {
			throw new SocketException("Response total length error");
		}
		total_len -= 2;
		// 读取响应包随机数
		for (int i = 0; i < 2; ++i) {
			fakeRandomNum += (buf[i + 2] & 0xFF) << ((1 - i) * 8);
		}
        
        // Together with the earlier subtraction, this removes the 4 header bytes from the length.
        total_len -= 2;
        byte[] respBuf = new byte[total_len];
        // Bytes received after the length stated in the header are dropped.
        System.arraycopy(buf, 4, respBuf, 0, total_len);
        return respBuf;
    }

    /**
     * 关闭连接
     */
    protected void close()
    {
        try
        {
            // It is safe to call close repeatedly: with no socket it does nothing, and the finally
            // block sets socket to null even if closing fails.
            if (socket != null)
            {
                // 该socket已经被连接,则断开连接
                if (socket.isConnected())
                {
                    socket.disconnect();
                }

                // 该socket非关闭状态,则关闭
                if (!socket.isClosed())
                {
                    socket.close();
                }
            }
        }
        catch (Exception e)
        {
        	PrivilegeLog.logException(e);
        }
        finally
        {
        	 socket = null;
        }
    }
}
