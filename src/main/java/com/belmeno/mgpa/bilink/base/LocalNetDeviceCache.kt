/*
 * Holds LocalNet devices keyed by BiLinkDevice uuid under a lock; addDevice converts and stores
 * one, clearDevices empties the map.
 */
package com.belmeno.mgpa.bilink.base

import android.text.TextUtils
import com.belmeno.mgpa.bilink.BiLinkDevice

/**
 * LocalNet设备本地获取封装
 */
class LocalNetDeviceCache {

    private val devices = LinkedHashMap<String, LocalNetDevice>()

    @Synchronized
    fun addDevice(deviceData: LocalNetDevice): BiLinkDevice? {
        if (TextUtils.isEmpty(deviceData.address)) {
            return null
        }
        val device = BiLinkDevice.fromLocalNetDevice(deviceData)
        // A later device with the same uuid replaces the stored data.
        device?.let { devices[it.uuid] = deviceData }
        return device
    }

    @Synchronized
    fun clearDevices() {
        devices.clear()
    }
}
