package com.belmeno.mgpa.turborx.base

import com.belmeno.mgpa.turborx.TurboDevice
import com.belmeno.mgpa.turborx.state.EventGroup
import com.belmeno.mgpa.turborx.state.EventType

/**
 * 游戏组设备丢失事件
 */
internal class DeviceLostEvent(val device: TurboDevice)
    : Event(EventType.TX_DEVICE_LOST, EventGroup.GAME)
