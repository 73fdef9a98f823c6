/*
 * Keeps the ShareDevice objects seen so far, keyed by the uuid of their BiLinkDevice conversion,
 * and returns that conversion to callers. All three operations hold the instance lock, but
 * deviceMap itself can be read without it.
 */
package com.belmeno.mgpa.bilink.base

import com.belmeno.mgpa.bilink.BiLinkDevice
import com.belmeno.mgpa.bilink.connect.honor.ShareDevice
import com.belmeno.mgpa.bilink.connect.honor.toBiLinkDevice

class ShareDeviceCache {

    val deviceMap = mutableMapOf<String, ShareDevice>()

    @Synchronized
    fun cacheDevice(device: ShareDevice?): BiLinkDevice? {
        val biLinkDevice = device?.toBiLinkDevice()
        // A null input or a device without a uuid is neither stored nor returned. A repeated uuid
        // replaces the earlier entry.
        if (biLinkDevice == null || biLinkDevice.uuid.isNullOrEmpty()) {
            return null
        }
        deviceMap[biLinkDevice.uuid] = device!!
        return biLinkDevice
    }

    @Synchronized
    fun removeDevice(device: ShareDevice?): BiLinkDevice? {
        val biLinkDevice = device?.toBiLinkDevice()
        if (biLinkDevice == null || biLinkDevice.uuid.isNullOrEmpty()) {
            return null
        }
        deviceMap.remove(biLinkDevice.uuid)
        return biLinkDevice
    }

    @Synchronized
    fun clearDevices() {
        deviceMap.clear()
    }
}
