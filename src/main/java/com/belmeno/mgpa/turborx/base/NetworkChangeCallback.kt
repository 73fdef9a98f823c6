/*
 * Drives the LAN scanner from Wi-Fi availability. On connect it sends a discover packet and marks
 * scanning. On loss it clears the device manager's interface, shuts down the request listener and
 * publishes a discovery stop. Errors are logged rather than thrown back into the connectivity
 * callback.
 */
package com.belmeno.mgpa.turborx.base

import android.net.ConnectivityManager
import android.net.Network
import com.belmeno.mgpa.turborx.device.DeviceManager
import com.belmeno.mgpa.turborx.discover.LocalNetScanner
import com.belmeno.mgpa.turborx.state.EventPublisher

/**
 * 监听WiFi网络变化
 */
internal class NetworkChangeCallback(private val discoverer: LocalNetScanner) :
    ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        discoverer.apply {
            try {
                TurboRxLog.logInfo(logger.tag, "wifi onAvailable $network")
                sendDiscoverPacket()
                // Scanning is marked only after the packet is sent; if sending throws, the flag
                // keeps its old value.
                scanning.set(true)
            } catch (e: Exception) {
                logger.logThrowable("onAvailable error", e)
            }
        }
    }

    override fun onLost(network: Network) {
        discoverer.apply {
            try {
                TurboRxLog.logInfo(logger.tag, "wifi onlost $network $network")
                DeviceManager.updateNetworkInterface(null)
                requestManager?.let { manager ->
                    manager.listener?.let { current ->
                        current.shutdown = true
                        current.stop()
                        manager.listener = null
                    }
                }
                requestManager?.listener?.shutdown = true
                EventPublisher.publishEvent(DiscoverStopEvent())
                scanning.set(false)
            } catch (e: Exception) {
                logger.logThrowable("onLost error", e)
            }
        }
    }

}
