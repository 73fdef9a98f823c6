/*
 * Pairs a UDP socket with an address; close() swallows any failure, including an unset socket.
 */
package com.belmeno.mgpa.turborx.base

import java.net.DatagramSocket
import java.net.InetSocketAddress

internal class UdpSocketHolder : AutoCloseable {
    var socket: DatagramSocket? = null
    var address: InetSocketAddress? = null

    override fun close() {
        runCatching {
            socket!!.close()
        }
    }
}
