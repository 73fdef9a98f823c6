/*
 * UDP client on an ephemeral local port with broadcast and address reuse enabled, sending to the
 * host and port given at construction. Socket setup failures become a UdpException with no
 * message.
 */
package com.tencent.igame.priority.sdk.common.transport;

import com.tencent.igame.priority.sdk.common.exception.UdpException;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
  * 广播socket
 */
public class BroadcastUdpClient extends AbstractUdpClient
{
    

    public BroadcastUdpClient(InetSocketAddress address)
    {
        super();
        // InetSocketAddress.getHostName may perform a reverse lookup if the address was built from
        // an IP.
        setHostAndPort(address.getHostName(), address.getPort());
    }
    
    @Override
    protected void createSocket() throws UdpException
    {
        super.createSocket();
        try
        {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            socket.setReuseAddress(true);
            // The current timeout is read here, so setTimeout only takes effect if called before
            // createSocket.
            socket.setSoTimeout(timeout);
        }
        catch (java.net.SocketException e)
        {
            throw new UdpException();
        }
    }
}
