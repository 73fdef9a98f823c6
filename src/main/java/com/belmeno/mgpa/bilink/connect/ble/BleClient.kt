/*
 * Scans for devices advertising the service UUID and holds the BLE session used to send messages.
 * setListener stores the success and failure callbacks and starts a low-latency scan filtered on
 * that UUID. Each accepted scan result goes to DeviceManager and is announced through the success
 * callback, throttled to one per 1.5 seconds. connect opens a session for a chosen device, send
 * writes encoded messages over it, and release stops scanning and disconnects.
 */
package com.belmeno.mgpa.bilink.connect.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid

import com.belmeno.mgpa.bilink.BiLinkErrorCode
import com.belmeno.mgpa.bilink.base.ActiveRequest
import com.belmeno.mgpa.bilink.base.AppContextProvider
import com.belmeno.mgpa.bilink.base.BiLinkMessage
import com.belmeno.mgpa.bilink.base.BleConnection
import com.belmeno.mgpa.bilink.base.BluetoothController
import com.belmeno.mgpa.bilink.base.DeviceManager
import com.belmeno.mgpa.bilink.base.ErrorCode
import com.belmeno.mgpa.bilink.base.FailCallback
import com.belmeno.mgpa.bilink.base.ResultCallback
import com.belmeno.mgpa.bilink.base.connect
import com.belmeno.mgpa.bilink.base.toBytes
import com.belmeno.mgpa.bilink.util.BiLinkLog

object BleClient : BluetoothController {
    private val tag = "[BiLink]|[BLE]"
    private var scanSuccessCallback: ResultCallback? = null
    private var scanFailCallback: FailCallback? = null
    private var session: BleConnection? = null
    /**
     * Obtained once, when the object is first used; the cast expects the system service to be a
     * BluetoothManager.
     */
    private val adapter: BluetoothAdapter =
        (AppContextProvider.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    /**
     * Read on each use: Android returns null here while Bluetooth is off.
     */
    private val scanner: BluetoothLeScanner?
        get() = adapter.bluetoothLeScanner
    /**
     * Built on the first scan and reused afterwards.
     */
    private val scanFilters: List<ScanFilter> by lazy {
        listOf(ScanFilter.Builder().setServiceUuid(ParcelUuid(Characteristics.UUID_SERVICE_DEVICE)).build())
    }
    private val scanSettings: ScanSettings by lazy {
        ScanSettings.Builder()
            .setReportDelay(0)
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build()
    }

    override fun release() {
        // Callbacks are cleared first, so later scan results or failures no longer reach the old
        // callbacks.
        scanFailCallback = null
        scanSuccessCallback = null
        // scanner is null while Bluetooth is off; the stop call is then skipped.
        scanner?.stopScan(scanCallback)
        session?.disconnect()
    }

    private val scanCallback = object : ScanCallback() {
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            // Maps the platform scan error through ErrorCode.fromCode and passes no reason text.
            scanFailCallback?.onFail(ErrorCode.fromCode(errorCode), "")
        }

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // report at most one scan result every 1.5 seconds
            if (System.currentTimeMillis() - lastScanTime < 1500) {
                // Dropped results are not stored either. With lastScanTime at 10000, a result at
                // 11200 is dropped, while one at 11600 is kept and moves lastScanTime to 11600.
                // Because lastScanTime starts at object creation, results in the first 1.5 seconds
                // are dropped too.
                return
            }
            lastScanTime = System.currentTimeMillis()
            DeviceManager.addScanResult(result)
            scanSuccessCallback?.onResult(ActiveRequest(null))
        }
    }

    /**
     * Stores the callbacks and starts scanning. If the adapter is disabled or the start throws, no
     * scan starts and the failure callback is called.
     */
    override fun setListener(success: ResultCallback, fail: FailCallback) {
        scanSuccessCallback = success
        scanFailCallback = fail

        // Copied to a local so the null check and startScan use the same value.
        val scanner = scanner
        if (scanner == null) {
            BiLinkLog.error(tag, "scan: ble scanner is null")
            scanFailCallback?.onFail(BiLinkErrorCode.ERR_SYSTEM_ERROR, "")
            return
        }

        try {
            if (adapter.isEnabled) {
                scanner.startScan(scanFilters, scanSettings, scanCallback)
            } else {
                scanFailCallback?.onFail(BiLinkErrorCode.ERR_BT_DISABLE, "")
            }
        } catch (e: Throwable) {
            scanFailCallback?.onFail(BiLinkErrorCode.ERR_SYSTEM_ERROR, "")
        }
    }

    /**
     * Stops the scan started by setListener when the adapter is on; any exception is ignored.
     */
    override fun start() {
        try {
            if (adapter.isEnabled) {
                scanner?.stopScan(scanCallback)
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Read and updated only by scanCallback.onScanResult.
     */
    private var lastScanTime = System.currentTimeMillis()

    override fun connect(device: BluetoothDevice, successCallback: ResultCallback, failCallback: FailCallback) {
        // Replaces whatever session was held before.
        session = device.connect(successCallback, failCallback)
    }

    override fun send(bleMessage: BiLinkMessage) {
        // Does nothing until connect has set session.
        session?.sendData(bleMessage.toBytes())
    }
}
