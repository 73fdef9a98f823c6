/*
 * Turns Wi-Fi P2P discovery results into BiLinkDevice objects and keeps the latest one per device
 * address in an insertion-ordered map. updateDevices converts a whole peer list. parseP2pDevice
 * converts one service record, accepting it only when its type is TGPA and taking uuid and
 * nickname from keys 3 and 4. All three methods are synchronized on the instance.
 */
package com.belmeno.mgpa.bilink.base

import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pDeviceList
import android.text.TextUtils
import com.belmeno.mgpa.bilink.BiLinkDevice
import com.belmeno.mgpa.bilink.util.BiLinkLog

class DeviceRegistry {

    /**
     * Keyed by deviceAddress, so a later device for the same address replaces the earlier entry.
     */
    private val devicesByAddress = LinkedHashMap<String, BiLinkDevice>()

    @Synchronized
    fun updateDevices(list: WifiP2pDeviceList?) : ArrayList<BiLinkDevice>{
        val devices = ArrayList<BiLinkDevice>()
        // A null list or null deviceList returns an empty list and leaves the map unchanged.
        val deviceList = list?.deviceList ?: return devices

        deviceList.forEach {
            val device = BiLinkDevice.fromWifiP2pDevice(it)
            device.status = 1
            devices.add(device)
            devicesByAddress[it.deviceAddress] = device
        }

        return devices
    }

    @Synchronized
    fun parseP2pDevice(record: Map<String?, String?>?, device: WifiP2pDevice?): BiLinkDevice? {
        if (record == null || device == null) {
            return null
        }

        val type = record["type"]
        val uuid = record["3"]
        val nickname = record["4"]

        // Only a record whose type is exactly TGPA goes on; any other is logged and dropped
        // without touching the map.
        if (TextUtils.isEmpty(type) || "TGPA" != type) {
            BiLinkLog.debugf("the p2p service is not game published! record: $record")
            return null
        }

        val biLinkDevice = BiLinkDevice.fromWifiP2pDevice(device)
        biLinkDevice.status = 1

        // A missing or empty uuid or nickname leaves the value that fromWifiP2pDevice set.
        if (!TextUtils.isEmpty(uuid)) {
            biLinkDevice.uuid = uuid
        }

        if (!TextUtils.isEmpty(nickname)) {
            biLinkDevice.nickName = nickname
        }

        devicesByAddress[device.deviceAddress] = biLinkDevice
        return biLinkDevice
    }

    @Synchronized
    fun clear(){
        devicesByAddress.clear()
    }
}
