/*
 * Closes the held UDP socket on close(); an unset socket is skipped.
 */
package com.belmeno.mgpa.turborx.base

import java.net.DatagramSocket

internal class UdpSocketCloser : AutoCloseable {
    var socket: DatagramSocket? = null

    override fun close() {
        socket?.close()
    }
}
