/*
 * Device connection states, each paired with an integer code value.
 */
package com.belmeno.mgpa.turborx.config

enum class DeviceStatusValue(val value: Int) {
    UNKNOWN(0),
    ONLINE(1),
    OFFLINE(2),
    CONNECTED(3),
}
