package com.belmeno.mgpa.turborx.base

import com.belmeno.mgpa.turborx.TurboDevice
import com.belmeno.mgpa.turborx.state.EventGroup
import com.belmeno.mgpa.turborx.state.EventType

/**
 * 发现设备事件
 */
internal class DeviceFoundEvent(val device: TurboDevice)
    : Event(EventType.TX_DEVICE_FOUND, EventGroup.TURBORX)
