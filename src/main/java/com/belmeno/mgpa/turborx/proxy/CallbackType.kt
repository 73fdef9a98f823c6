/*
 * Enumerates callback kinds, each paired with a distinct integer code from 0 to 3.
 */
package com.belmeno.mgpa.turborx.proxy

enum class CallbackType(val callbackType: Int) {
    KOTLIN(0),
    CPP(1),
    UNITY(2),
    CPPV2(3);

    companion object
}
