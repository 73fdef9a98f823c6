/*
 * Opens a UDP socket aimed at one host and port, then sends there and receives on it. open must
 * come first; before it, send and receive throw NullPointerException. close clears opened before
 * closing the socket.
 */
package com.belmeno.mgpa.bilink.base

import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.MulticastSocket
import java.net.NetworkInterface

// UDP socket that becomes a multicast socket for multicast hosts or when multicast is forced
class MulticastUdpSocket(private var multicastEnabled: Boolean) : AutoCloseable {
    var socket: DatagramSocket? = null
        private set

    private var address: InetSocketAddress? = null
    private var opened = false
    private val timeoutMs = 1000

    @Throws(IOException::class)
    fun open(host: String, port: Int) {
        if (InetAddress.getByName(host).isMulticastAddress || multicastEnabled) {
            // Bound to the given port so packets sent to the group on that port are received.
            socket = MulticastSocket(port).apply {
                reuseAddress = true
                broadcast = true
                // For MulticastSocket, true disables loopback, so this host's own sends are not
                // delivered back to it; the platform may treat it as a hint.
                loopbackMode = true
            }
        } else {
            // Bound to an ephemeral port; the given port is used only as the destination.
            socket = DatagramSocket().apply {
                reuseAddress = true
                broadcast = true
            }
        }
        // Used both as the send destination and as the group for joinGroup.
        address = InetSocketAddress(InetAddress.getByName(host), port)
        opened = true
    }

    override fun close() {
        opened = false
        try {
            socket!!.close()
        } catch (e: Throwable) {
            // errors on close are ignored
        }
    }

    @Throws(IOException::class)
    fun joinGroup(ni: NetworkInterface) {
        val skt = socket
        // On a plain DatagramSocket nothing is joined.
        if (skt is MulticastSocket) {
            skt.joinGroup(address, ni)
        }
    }

    @Throws(IOException::class)
    fun receive(datagramPacket: DatagramPacket) {
        socket!!.receive(datagramPacket)
    }

    @Throws(IOException::class)
    fun send(data: ByteArray) {
        socket!!.send(DatagramPacket(data, data.size, address))
    }
}
