/*
 * UDP client that binds to the group's port and joins the multicast group named by the address, so
 * receive gets datagrams sent to that group, and send targets the same group and port. Failures
 * during setup, whether a socket error or another I/O error, become a UdpException with no
 * message.
 */
package com.tencent.igame.priority.sdk.common.transport;

import com.tencent.igame.priority.sdk.common.exception.UdpException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;

/**
 * 组播socket
 */
public class MulticastUdpClient extends AbstractUdpClient
{

    /**
     * The address is kept because createSocket needs both its port and its host name.
     */
    private final InetSocketAddress address;

    /**
     * 构造函数
     */
    public MulticastUdpClient(InetSocketAddress address)
    {
        super();
        
        this.address = address;
        this.setHostAndPort(address.getHostName(), address.getPort());
    }

    /**
     * 创建socket
     * @throws UdpException udp异常
     */
    @Override
    protected void createSocket() throws UdpException
    {
        try
        {
            // The socket binds to the group's port on the wildcard local address.
            socket = new MulticastSocket(address.getPort());
            InetAddress group = InetAddress.getByName(address.getHostName());
            ((MulticastSocket)socket).joinGroup(group);
            // The current timeout is used, so call setTimeout before createSocket.
            socket.setSoTimeout(timeout);
            
        }
        catch (java.net.SocketException e)
        {
            // java.net.SocketException is an IOException subclass, so it must be caught first;
            // both paths throw the same UdpException.
            throw new UdpException();
        }
        catch (IOException e)
        {
            throw new UdpException();
        }
    }
    
}
