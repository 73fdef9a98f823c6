/*
 * Builds the log text for an ignored lost device from its host address and port.
 */
package com.belmeno.mgpa.turborx.device

import com.belmeno.mgpa.turborx.TurboDevice

private class OnLostDeviceMessage(private val node: TurboDevice) : Function0<String> {
    override fun invoke(): String = "onLostDevice: ignore ${node.hostAddress}:${node.port}"
}
