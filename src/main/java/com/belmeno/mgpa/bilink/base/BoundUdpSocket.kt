/*
 * Wraps a UDP socket bound to a fixed local port with address reuse; bind must run before send.
 */
package com.belmeno.mgpa.bilink.base

import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.SocketException

class BoundUdpSocket : AutoCloseable {
    private var port = 0
    var socket: DatagramSocket? = null
        private set

    @Throws(SocketException::class)
    fun bind(port: Int) {
        this.port = port
        // Created unbound so reuseAddress can be set before the bind below, since it has no effect
        // once bound.
        socket = DatagramSocket(null)
        socket?.reuseAddress = true
        socket?.bind(InetSocketAddress(port))
    }

    override fun close() {
        socket?.close()
    }

    @Throws(IOException::class)
    fun send(datagramPacket: DatagramPacket) {
        // Throws NullPointerException if bind has not run.
        socket!!.send(datagramPacket)
    }
}
