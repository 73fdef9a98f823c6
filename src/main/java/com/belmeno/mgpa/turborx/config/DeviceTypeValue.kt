/*
 * Device platform kinds with integer codes; UNKNOWN is -1, the others start at 0.
 */
package com.belmeno.mgpa.turborx.config

enum class DeviceTypeValue(val value: Int) {
    UNKNOWN(-1),
    MOBILE_ANDROID(0),
    MOBILE_IOS(1),
    MOBILE_HARMONY(2),
    DESKTOP_LINUX(3),
    DESKTOP_MAC(4),
    DESKTOP_WIN(5),
    WEB(6),
    NAS(7),
    SERVER(8),
}
