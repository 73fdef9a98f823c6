/*
 * Transport protocols, each mapped to an integer code in value.
 */
package com.belmeno.mgpa.turborx.config

enum class ProtocolValue(val value: Int) {
    HTTP(0),
    HTTPS(1),
    TCP(2),
    UDP(3),
}
