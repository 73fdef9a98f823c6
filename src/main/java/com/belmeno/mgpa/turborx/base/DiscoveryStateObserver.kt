package com.belmeno.mgpa.turborx.base

import com.belmeno.mgpa.turborx.device.DeviceManager
import com.belmeno.mgpa.turborx.state.EventPublisher
import com.belmeno.mgpa.turborx.state.EventType

internal object DiscoveryStateObserver : EventObserver {

    internal var listener: TurboRxListenerBridge? = null
    /**
     * True even before any start event arrives.
     */
    internal var discovering = true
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
                // Stopping discovery empties the device cache before the listener hears of it.
                DeviceManager.cache.let {
                    it.devices.clear()
                    it.devices.clear()
                }
                listener?.onDiscoverStop()
            }
            EventType.TX_DEVICE_FOUND -> {
                (event as GameDeviceFoundEvent).device.also {
                    listener?.onDeviceFound(it)
                    EventPublisher.instance.publish(DeviceFoundEvent(it))
                }
            }
            EventType.TX_DEVICE_LOST -> {
                // 事件类型无法转换为设备丢失事件
                if (listener != null) {
                    throw ClassCastException()
                }
            }
            else -> {}
        }
    }
}
