/*
 * Discovers peers over BLE and hands the actual link to a WifiP2pConnector, which init creates and
 * which receives most calls after the BLE step. Discovery starts a BLE scan once, guarded by the
 * discovering flag, and may also start Wi-Fi P2P discovery. connect picks one of three routes from
 * the device's protocols: direct Wi-Fi P2P, a GATT connection followed by Wi-Fi P2P discovery
 * watched by an AutoConnectListener, or a delayed retry. The caller's list listener is kept in
 * devicesListener so each route can put it back on the Wi-Fi P2P connector when it ends. init must
 * run first, since until then wifiP2pConnector is null.
 */
package com.belmeno.mgpa.bilink.connect.ble

import android.bluetooth.BluetoothDevice

import com.belmeno.mgpa.bilink.BiLinkDevice
import com.belmeno.mgpa.bilink.BiLinkErrorCode
import com.belmeno.mgpa.bilink.base.ActiveRequest
import com.belmeno.mgpa.bilink.base.BiLinkConfig
import com.belmeno.mgpa.bilink.base.WifiP2PRequestManager
import com.belmeno.mgpa.bilink.base.BiLinkConnector
import com.belmeno.mgpa.bilink.base.BiLinkExecutors
import com.belmeno.mgpa.bilink.base.BiLinkMessage
import com.belmeno.mgpa.bilink.base.BleCommand
import com.belmeno.mgpa.bilink.base.BluetoothController
import com.belmeno.mgpa.bilink.base.DeviceConnectListener
import com.belmeno.mgpa.bilink.base.DeviceManager
import com.belmeno.mgpa.bilink.base.OnDevicesListener
import com.belmeno.mgpa.bilink.base.ResultCallback
import com.belmeno.mgpa.bilink.base.UndefinedRequest
import com.belmeno.mgpa.bilink.base.WifiP2pConnector
import com.belmeno.mgpa.bilink.util.BiLinkLog

import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * <p>
 * 类描述：
 * 通过 BLE 扫描和 GATT 连接发现设备，实际连接交由 WifiP2pConnector 完成
 * </p>
 */
class BleConnectorImpl : BiLinkConnector {
    /**
     * Resolved on first use to the shared BleClient object; every BLE call in this class goes
     * through the bleClient getter below.
     */
    private val mBleClient: BluetoothController by lazy { BleClient }
    private var wifiP2pConnector: WifiP2pConnector? = null
    private var devicesListener: OnDevicesListener? = null
    private var connectListener: DeviceConnectListener? = null
    /**
     * Set only when a scan reports that it started; startScan does nothing while it is true, and
     * cancelDiscovery, connect, scan failure and AutoConnectListener clear it so a later scan
     * registers its callbacks again.
     */
    private var discovering = false
    private val tag: String = "[BiLink]|[BleConnector]"

    private val bleClient: BluetoothController
        get() = mBleClient

    override fun isValid(): Boolean {
        return true
    }

    override fun init(wifiP2pManager: WifiP2PRequestManager) {
        wifiP2pConnector = WifiP2pConnector()
        wifiP2pConnector?.init(wifiP2pManager)
    }

    override fun prepare(request: UndefinedRequest) {
        BiLinkLog.debug(tag, "ble startDiscovery")
        // discovery默认形态为ble
        startScan(null)
        wifiP2pConnector?.prepare(request)
    }

    /**
     * Mode 0 starts the default BLE scan, whose outcome is not reported to request, and passes
     * request on to Wi-Fi P2P discovery; any other mode scans with request, so the scan callbacks
     * complete or fail it.
     */
    override fun startDiscovery(request: UndefinedRequest, mode: Int) {
        if (mode == 0) {
            // discovery默认形态为ble
            startScan(null)
            wifiP2pConnector?.startDiscovery(request, mode)
        } else {
            startScan(request)
        }
    }

    /**
     * Calls bleClient.start and clears the flag, so the next startScan sets its callbacks afresh.
     */
    override fun cancelDiscovery(request: UndefinedRequest) {
        bleClient.start()
        discovering = false
        wifiP2pConnector?.cancelDiscovery(request)
    }

    override fun release() {
        bleClient.release()
        wifiP2pConnector?.release()
    }

    override fun disconnect(request: UndefinedRequest, code: Int, msg: String) {
        wifiP2pConnector?.disconnect(request, code, msg)
        // Puts back the caller's list listener, replacing any AutoConnectListener left from
        // connect. The caller's listener may be null.
        wifiP2pConnector?.setOnDevicesListener(devicesListener)
    }

    /**
     * The cached copy from DeviceManager is preferred, so the route below uses its wifiAddress and
     * protocol list when the device has been found.
     */
    override fun connect(biLinkDevice: BiLinkDevice, commonRequest: UndefinedRequest) {
        val expectDevice = DeviceManager.getFoundDevice(biLinkDevice.uuid) ?: biLinkDevice
        // Protocol 1 with a known Wi-Fi address goes straight to Wi-Fi P2P; protocol 0 goes
        // through GATT first; anything else waits and retries.
        if (expectDevice.supportProtocol.contains(1)
            && !expectDevice.wifiAddress.isNullOrEmpty()
        ) {
            BiLinkLog.debug(tag, "[connect]:  $expectDevice WifiP2P Connect Directly!")
            wifiP2pConnector?.connect(expectDevice, commonRequest)
        } else if (expectDevice.supportProtocol.contains(0)) {
            BiLinkLog.debug(tag, "[connect]:  $expectDevice USE AutoConnectListener!")
            // The listener watches the Wi-Fi P2P results that onGattConnected asks for and
            // connects once this uuid appears with an address.
            wifiP2pConnector?.setOnDevicesListener(
                AutoConnectListener(
                    expectDevice,
                    wifiP2pConnector!!,
                    commonRequest
                )
            )
            discovering = false
            bleClient.start()
            connectBluetoothDevice(expectDevice, commonRequest)
        } else {
            //设备不支持前提下重试机制
            if (commonRequest.retryCount > 0) {
                BiLinkLog.debug(tag, "[connect]: $expectDevice wait for ble/wifi p2p signal.")
                // Example: retryCount 2 gives two scheduled retries; if the device still has
                // neither route on the third call, retryCount is 0 and the request fails.
                commonRequest.retryCount -= 1
                // retryConnect runs connect again on the shared scheduler after
                // BiLinkConfig.getWifiP2pConnectRetryTime milliseconds, so the device is looked up
                // in DeviceManager afresh and may take another route.
                BiLinkExecutors.getInstance().getScheduler().schedule(
                    { retryConnect(expectDevice, commonRequest) },
                    BiLinkConfig.getWifiP2pConnectRetryTime(),
                    TimeUnit.MILLISECONDS
                )
            } else {
                BiLinkLog.error(tag, "[connect]: $expectDevice is not support ble/wifi p2p")
                commonRequest.fail(BiLinkErrorCode.ERR_CONNECT_NOT_WIFI_P2P_BLE_SIGNAL, "no ble/wifi p2p signal")
            }
        }
    }

    private fun connectBluetoothDevice(expectDevice: BiLinkDevice, request: UndefinedRequest) {
        // Only devices cached by the BLE scan can be reached. A miss or a GATT failure fails the
        // request and puts back the caller's list listener.
        val bluetoothDevice = DeviceManager.scanDevices[expectDevice.uuid] as BluetoothDevice?
        if (bluetoothDevice == null) {
            BiLinkLog.error(tag, "[connect]: bluetoothDevice is null")
            wifiP2pConnector?.setOnDevicesListener(devicesListener)
            request.fail(BiLinkErrorCode.ERR_CONNECT_NOT_WIFI_P2P_BLE_SIGNAL, "no ble/wifi p2p signal")
        } else {
            // On success the request stays open: onGattConnected starts Wi-Fi P2P discovery and
            // AutoConnectListener later hands the request to the Wi-Fi P2P connect.
            bleClient.connect(bluetoothDevice,
                { result -> onGattConnected(result) },
                { code, msg ->
                    onGattConnectFailed(code, msg)
                    wifiP2pConnector?.setOnDevicesListener(devicesListener)
                    request.fail(code, msg)
                })
        }
    }

    /**
     * Kept in devicesListener as well, because the connect routes replace the connector's listener
     * and restore this one when they end.
     */
    override fun setOnDevicesListener(listener: OnDevicesListener?) {
        devicesListener = listener
        DeviceManager.setDevicesListener(listener)
        wifiP2pConnector?.setOnDevicesListener(listener)
    }

    override fun setOnDeviceConnectListener(listener: DeviceConnectListener?) {
        connectListener = listener
        wifiP2pConnector?.setOnDeviceConnectListener(listener)
    }

    override fun getConnectedInfo() {
        wifiP2pConnector?.getConnectedInfo()
    }

    override fun getSelfInfo(callback: ResultCallback) {
        wifiP2pConnector?.getSelfInfo(callback)

    }


    /**
     * A null request marks the default scan, whose start is not reported; a non-null one is
     * completed on start or failed on error. While discovering is true the call returns at once
     * and its request gets no answer from here.
     */
    private fun startScan(request: UndefinedRequest?) {
        if (discovering) {
            return
        } else {
            bleClient.setListener({ result ->
                onScanStarted(request, result)
            }, { code, msg ->
                onScanFailed(request, code, msg)
            })
        }
    }


    private fun onGattConnected(result: ActiveRequest) {
        BiLinkLog.debug(tag, "[connect]: Gatt connect success.")
        // Sends the peer a BiLinkMessage built from BleCommand.one, then starts Wi-Fi P2P
        // discovery in mode 0 with a throwaway request whose results are dropped; the caller hears
        // back only through AutoConnectListener.
        bleClient.send(
            BiLinkMessage(
                1.toByte(),
                BleCommand.one
            )
        )
        wifiP2pConnector?.startDiscovery(
            UndefinedRequest().setRequestListener { ignore(it) }.setCallback { code, msg -> ignore(code, msg) },
            0)
    }


    private fun onScanStarted(request: UndefinedRequest?, result: ActiveRequest) {
        discovering = true
        // request is null for the default discovery started by prepare, so only explicit scan
        // requests get a success.
        request?.complete(ActiveRequest(null))
    }

    private fun ignore(result: ActiveRequest) {}

    private fun onScanFailed(request: UndefinedRequest?, code: Int, msg: String) {
        // An already-running scan is not treated as a failure: the flag stays as it is and the
        // request is neither completed nor failed here.
        if (code == BiLinkErrorCode.ERR_BLE_SCAN_ALREADY_START) {
            return
        }
        BiLinkLog.error(tag, "[BLE]|[startScan]: ble start scan fail:$code.")
        bleClient.start()
        discovering = false
        request?.fail(code, msg)
    }

    private fun onGattConnectFailed(code: Int, msg: String) {
        BiLinkLog.error(tag, "[connect]: Gatt connect fail: $code")

    }


    private fun retryConnect(
        expectDevice: BiLinkDevice,
        commonRequest: UndefinedRequest
    ) = connect(expectDevice, commonRequest)

    private fun ignore(code: Int, msg: String) {}

    /**
     * 停止ble搜索，继续走正常连接流程
     */
    inner class AutoConnectListener(
        private val candidate: BiLinkDevice,
        private val mConnector: BiLinkConnector,
        private val commonRequest: UndefinedRequest
    ) : OnDevicesListener {
        /**
         * Set after the first match with an address, so lists delivered later are ignored.
         */
        private var done = false
        override fun onFileListReady(devices: ArrayList<*>) {
            BiLinkLog.debugf(tag, "[AutoConnectListener]: ExpectDevice: %s; ScanList: %s", candidate, devices)
            if (done) {
                return
            }
            // Only entries with the candidate's uuid and a non-empty wifiAddress trigger a
            // connect; a match without an address is skipped and the listener keeps waiting for a
            // later list.
            for (device in devices as ArrayList<BiLinkDevice>) {
                if (device.uuid == candidate.uuid) {
                    val wifiAddress = device.wifiAddress
                    if (!wifiAddress.isNullOrEmpty()) {
                        // mConnector is the Wi-Fi P2P connector given by connect, so this takes
                        // the direct route with the newly found address; the BLE side is then
                        // reset and the caller's listener restored.
                        mConnector.connect(device, commonRequest)
                        bleClient.start()
                        discovering = false
                        done = true
                        wifiP2pConnector?.setOnDevicesListener(devicesListener)
                    }
                }
            }
        }
    }
}
