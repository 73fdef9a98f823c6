package com.belmeno.mgpa.turborx.base

import com.belmeno.mgpa.turborx.TurboDevice
import com.belmeno.mgpa.turborx.state.EventGroup
import com.belmeno.mgpa.turborx.state.EventType

/**
 * 游戏组发现设备事件
 */
internal class GameDeviceFoundEvent(val device: TurboDevice)
    : Event(EventType.TX_DEVICE_FOUND, EventGroup.GAME)
