/*
 * Holds one of two Honor delegates, chosen by connectedMode when initDelegate runs, and forwards
 * discovery, preparation, listener and release calls to whichever exists. Before initDelegate
 * runs, or when the Honor feature flag is off, both delegates stay null and every forwarded call
 * does nothing. Only the connector side can connect, disconnect or take a devices listener.
 */
package com.belmeno.mgpa.bilink.base

import com.belmeno.mgpa.bilink.BiLinkDevice
import com.belmeno.mgpa.bilink.connect.honor.BKHonorConnectedImpl
import com.belmeno.mgpa.bilink.connect.honor.BKHonorConnectorImpl
import com.belmeno.mgpa.bilink.util.BiLinkLog

class HonorConnectManager(private val bleWifiManager: WifiP2pManagerWrapper,
                          private val connectedMode: Boolean) {

    private var connectedDelegate: DeviceController? = null

    private var connectorDelegate: BiLinkConnector? = null

    private val logTag = "[BiLink]|[Connect]"

    fun requestSelfInfo(callback: ResultCallback) {
        connectorDelegate?.getSelfInfo(callback)
        connectedDelegate?.getSelfInfo(callback)
    }

    fun initDelegate() {
        // connectedMode is fixed, so only one delegate is ever created and each forwarding method
        // below reaches at most one of them.
        if (connectedMode) {
            connectedDelegate = createConnected(bleWifiManager)
        } else {
            connectorDelegate = createConnector()
        }
    }

    fun prepareRequest(request: UndefinedRequest) {
        connectedDelegate?.prepare(request)
        connectorDelegate?.prepare(request)
    }

    fun cancelDiscovery(request: UndefinedRequest) {
        connectedDelegate?.cancelDiscovery(request)
        connectorDelegate?.cancelDiscovery(request)
    }

    fun release() {
        connectedDelegate?.release()
        connectorDelegate?.release()
    }

    fun connectViaHonor(device: BiLinkDevice?, request: UndefinedRequest): Boolean {
        val selfDevice = DeviceManager.selfDevice
        // A connection is only attempted from connector mode, and only once this device's own
        // profile is known.
        if (selfDevice == null || device == null || connectedMode) {
            return false
        }
        val targetSupport = device.supportProtocol
        val selfSupport = selfDevice.supportProtocol
        BiLinkLog.debugf(logTag, "[ConnectBooster][connect]: targetSupport: %s selfSupport: %s",
                targetSupport, selfSupport)
        // Protocol 2 is checked on the target only, and selfSupport is just logged. If the
        // connector is some other implementation, the cast gives null and the result is false.
        if (targetSupport.contains(2) &&
                (connectorDelegate as? BKHonorConnectorImpl)?.isValid() == true) {
            // Using connector mode, call connect.
            BiLinkLog.debug(logTag,"[ConnectBooster][connect]: USE HONOR CONNECTOR!")
            // This changes the caller's device object, so after a true return it carries protocol
            // 2.
            device.usedProtocol = 2
            connectorDelegate!!.connect(device, request)
            return true
        }
        return false
    }

    fun startDiscovery(request: UndefinedRequest) {
        connectedDelegate?.startDiscovery(request, 0)
        connectorDelegate?.startDiscovery(request, 0)
    }

    /**
     * Has no effect in connected mode, because only the connector delegate is called.
     */
    fun disconnect(request: UndefinedRequest, code: Int, msg: String) {
        connectorDelegate?.disconnect(request, code, msg)
    }

    fun setOnDeviceConnectListener(listener: DeviceConnectListener?) {
        connectedDelegate?.setOnDeviceConnectListener(listener)
        connectorDelegate?.setOnDeviceConnectListener(listener)
    }

    fun setOnDevicesListener(listener: OnDevicesListener) {
        connectorDelegate?.setOnDevicesListener(listener)
    }

    private fun createConnected(bleWifiManager: WifiP2pManagerWrapper) : DeviceController? {
        // Returns null when the flag is off, which leaves the manager doing nothing on every call.
        return if (FeatureFlags.INSTANCE.isHonorEnabled()) {
            BiLinkLog.debug(logTag, "[BKHonor][generateConnected]: allow honor")
            BKHonorConnectedImpl(bleWifiManager)
        } else {
            null
        }
    }

    private fun createConnector(): BiLinkConnector? {
        return if (FeatureFlags.INSTANCE.isHonorEnabled()) {
            BiLinkLog.debug(logTag, "[BKHonor][generateConnector]: allow honor")
            BKHonorConnectorImpl()
        } else {
            null
        }
    }
}
