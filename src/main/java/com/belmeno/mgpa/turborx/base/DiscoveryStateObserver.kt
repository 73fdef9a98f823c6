/*
 * Turns discovery events into listener calls and tracks whether discovery is running and when it
 * began. A start sets the flag and timestamp, and a stop clears the flag and empties the device
 * cache. Found and lost events are relayed to the listener.
 */
package com.belmeno.mgpa.turborx.base

import com.belmeno.mgpa.turborx.device.DeviceManager
import com.belmeno.mgpa.turborx.state.EventPublisher
import com.belmeno.mgpa.turborx.state.EventType

internal object DiscoveryStateObserver : EventObserver {

    internal var listener: TurboRxListenerBridge? = null
    /**
     * False until a start event arrives, so the first startDiscover announces the start.
     */
    internal var discovering = false
        private set

    internal var discoveryStartTime: Long = 0
        private set

    override fun onEvent(event: Event) {
        when (event.type) {
            EventType.TX_DISCOVERY_START -> {
                discovering = true
                discoveryStartTime = System.currentTimeMillis()
                listener?.onDiscoverStart()
            }
            EventType.TX_DISCOVERY_STOP -> {
                discovering = false
                // The cache is emptied before onDiscoverStop, so the listener never sees devices
                // left over from the finished run.
                DeviceManager.cache.let {
                    it.devices.clear()
                    it.deviceInfo.clear()
                }
                listener?.onDiscoverStop()
            }
            EventType.TX_DEVICE_FOUND -> {
                (event as GameDeviceFoundEvent).device.also {
                    listener?.onDeviceFound(it)
                    EventPublisher.publishEvent(DeviceFoundEvent(it))
                }
            }
            EventType.TX_DEVICE_LOST -> {
                (event as? DeviceLostEvent)?.let { listener?.onDeviceLost(it.device) }
            }
            else -> {}
        }
    }
}
