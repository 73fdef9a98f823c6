/*
 * Holds discovery state in one shared object: the local device, keys and signatures, serialized
 * MulticastData bytes, a cache of found peers and a queue of same-subnet addresses.
 * updateNetworkInterface refills the queue, onFoundDevice caches peers and publishes a
 * GameDeviceFoundEvent for new or changed ones, and clear resets most of the state.
 */
package com.belmeno.mgpa.turborx.device

import com.belmeno.mgpa.turborx.TurboDevice
import com.belmeno.mgpa.turborx.base.DeviceCache
import com.belmeno.mgpa.turborx.base.DiscoveryStateObserver
import com.belmeno.mgpa.turborx.base.GameDeviceFoundEvent
import com.belmeno.mgpa.turborx.base.ModuleLogger
import com.belmeno.mgpa.turborx.base.MulticastData
import com.belmeno.mgpa.turborx.state.EventPublisher
import java.util.concurrent.ConcurrentLinkedQueue

internal object DeviceManager {
    private val logger = ModuleLogger("DeviceManager")
    val cache = DeviceCache()
    var localDevice = TurboDevice()
    var expectedSecKey = ""
    var localFingerprint: String? = null
    var multicastBytes = byteArrayOf()
    var aesKey: String? = null
    var aesIv: String? = null
    var selfSign = ""
    var networkInterface: String? = null

    var discoveryTime = 0L

    val pendingAddresses = ConcurrentLinkedQueue<String>()

    fun updateNetworkInterface(networkInterface: String?) {
        DeviceManager.networkInterface = networkInterface
        pendingAddresses.clear()
        // Queue every other host address (.2 to .254) of the same /24 subnet
        networkInterface?.let {
            val prefix = it.split(".").take(3).joinToString(".")
            val list = (2..254).map { "${prefix}.$it" }
            val distinctList = list.filter { it != networkInterface }
            pendingAddresses.addAll(distinctList)
        }
    }

    fun setMulticastData(mcdata: MulticastData) {
        val jsonStr = mcdata.toJson()
        multicastBytes = jsonStr.toByteArray(Charsets.UTF_8)
    }

    @Synchronized
    fun onFoundDevice(node: TurboDevice) {
        val fingerprint = node.fingerprint
        // A node with a non-empty fingerprint that equals its cached entry only gets its last-seen
        // time refreshed, and no event is sent.
        if (!fingerprint.isNullOrEmpty() && cache.devices.containsKey(node.fingerprint) && node == cache.devices[node.fingerprint]) {
            logger.logLazy { "onFoundDevice fresh: $node" }
            node.fingerprint?.takeIf { it.isNotEmpty() }?.let { fp ->
                cache.deviceInfo[fp] = System.currentTimeMillis()
            }
        } else {
            // Otherwise timeSpend is the time since discovery started; a node without a
            // fingerprint still triggers the event but is never cached.
            node.timeSpend = System.currentTimeMillis() - DiscoveryStateObserver.discoveryStartTime
            logger.logLazy { "onFoundDevice new: $node" }
            node.fingerprint?.takeIf { it.isNotEmpty() }?.let { fp ->
                cache.deviceInfo[fp] = System.currentTimeMillis()
                cache.devices[fp] = node
            }
            EventPublisher.publishEvent(GameDeviceFoundEvent(node))
        }
    }

    /**
     * Resets keys, signatures, cache and queue; networkInterface and discoveryTime keep their
     * values.
     */
    @Synchronized
    fun clear() {
        cache.clear()
        aesKey = null
        aesIv = null
        selfSign = ""
        expectedSecKey = ""
        localFingerprint = null
        localDevice = TurboDevice()
        multicastBytes = byteArrayOf()
        pendingAddresses.clear()
    }
}
