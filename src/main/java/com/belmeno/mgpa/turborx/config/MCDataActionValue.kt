/*
 * Module-internal action codes pairing discovery and connect requests with acknowledgements.
 */
package com.belmeno.mgpa.turborx.config

internal enum class MCDataActionValue(val value: Int) {
    DISCOVER(1),
    DISCOVER_ACK(2),
    CONNECT(3),
    CONNECT_ACK(4),
}
