/*
 * Maps each scanned BLE device to the uuid of the BiLinkDevice built from its scan result; every
 * method locks the instance, so scan callbacks and readers on other threads don't interleave.
 */
package com.belmeno.mgpa.bilink.base

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import com.belmeno.mgpa.bilink.BiLinkDevice

internal class ScanDeviceCache {

    private val devices = LinkedHashMap<String, BluetoothDevice>()

    @Synchronized
    fun cacheDevice(result: ScanResult?): BiLinkDevice? {
        result?.run {
            device?.run {
                BiLinkDevice.fromBleScanResult(result)?.let {
                    // A repeated uuid replaces the stored device but keeps its first insertion
                    // position.
                    devices[it.uuid] =
                        device
                    return it
                }
            }
        }
        // Reached when the result, its device, or the conversion is null.
        return null
    }

    @Synchronized
    fun clear() {
        devices.clear()
    }

    /**
     * Returns a snapshot copy of the backing map, taken under the lock.
     */
    @Synchronized
    fun getDevices(): Map<String, BluetoothDevice> {
        return LinkedHashMap(devices);
    }
}
