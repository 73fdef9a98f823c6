/*
 * Front for one side of a BLE or Wi-Fi P2P link. isConnectedMode decides whether initChannel
 * builds a DeviceController or a BiLinkConnector, and feature flags choose the BLE or Wi-Fi P2P
 * implementation. initChannel has to run before init, because init builds the
 * WifiP2PRequestManager only for an implementation that already exists. init then creates a
 * WifiP2pRequestHandler on the given looper, with that manager as dispatcher. Results reported
 * through handlerCallback are posted as Messages to that handler, so they are handled on the
 * looper's thread. Most public methods forward to whichever implementation is non-null and reach
 * none when neither flag is on.
 */
package com.belmeno.mgpa.bilink.base

import android.os.Looper
import android.os.Message
import com.belmeno.mgpa.bilink.BiLinkDevice
import com.belmeno.mgpa.bilink.BiLinkErrorCode
import com.belmeno.mgpa.bilink.connect.ble.BleConnectedImpl
import com.belmeno.mgpa.bilink.connect.ble.BleConnectorImpl
import com.belmeno.mgpa.bilink.util.BiLinkLog

class WifiP2pManagerWrapper(private val isConnectedMode: Boolean) {

    private var wifiP2pManager: WifiP2PRequestManager? = null
    private var connectedImpl: DeviceController? = null
    private var connector: BiLinkConnector? = null
    private var handler: WifiP2pRequestHandler? = null

    private val TAG = "WifiP2pManager"

    /**
     * Each result becomes a Message whose what is the given code and whose obj is the request;
     * results that arrive before init creates the handler are dropped.
     */
    private val handlerCallback = object : RequestCallback {
        override fun onResultDelayed(what: Int, delayMillis: Long, result: BaseRequest) {
            handler?.also {
                it.sendMessageDelayed(Message.obtain(it, what, result), delayMillis)
            }

        }
        override fun onResult(what: Int, result: BaseRequest) {
            handler?.also {
                it.sendMessage(Message.obtain(it, what, result))
            }
        }
    }

    fun init(threadLooper: Looper) {
        // Only one branch can run, because isConnectedMode is fixed and initChannel therefore sets
        // only one of the two fields.
        if (connectedImpl != null) {
            wifiP2pManager = WifiP2PRequestManager(handlerCallback).apply {
                init(threadLooper)
            }
            connectedImpl?.init(wifiP2pManager!!)
        }

        if (connector != null) {
            wifiP2pManager = WifiP2PRequestManager(handlerCallback).apply {
                init(threadLooper)
            }
            connector?.init(wifiP2pManager!!)
        }

        // If initChannel produced no implementation, wifiP2pManager stays null and the handler
        // gets a null dispatcher.
        handler = WifiP2pRequestHandler(threadLooper).apply {
            setDispatcher(wifiP2pManager)
        }
    }

    fun initChannel() {
        if (isConnectedMode) {
            connectedImpl = generateConnectedImpl()
        } else {
            connector = generateConnector()
        }
    }

    fun setOnDeviceConnectListener(listener: DeviceConnectListener?) {
        connector?.setOnDeviceConnectListener(listener)
        connectedImpl?.setOnDeviceConnectListener(listener)
    }

    fun setOnDevicesListener(listener: OnDevicesListener?) {
        connector?.setOnDevicesListener(listener)
    }

    //拉起wifip2p连接流程
    fun prepare(request: UndefinedRequest) {
        connector?.prepare(request)
        connectedImpl?.prepare(request)
    }

    fun getConnectedInfo() {
        connector?.getConnectedInfo()
        connectedImpl?.getConnectedInfo()
    }

    //发起创建群组
    fun createGroup(commonRequest: UndefinedRequest) {
        connectedImpl?.createGroup(commonRequest)
    }

    fun cancelDiscovery(request: UndefinedRequest) {
        connector?.cancelDiscovery(request)
        connectedImpl?.cancelDiscovery(request)
    }

    fun startDiscoveryDelay(request: UndefinedRequest, mode: Int) {
        try {
            // When any feature flag is on but Bluetooth is off, discovery is skipped and a
            // StopDiscoveryEvent with ERR_BT_DISABLE is published instead.
            if (FeatureFlags.INSTANCE.isAnyFlagEnabled() && !PermissionChecker.isBluetoothEnabled()) {
                val event = StopDiscoveryEvent(false, BiLinkErrorCode.ERR_BT_DISABLE, "Bluetooth is closed.")
                EventBus.getInstance().publish(event)
                return
            }

            connector?.startDiscovery(request, mode)
            connectedImpl?.startDiscovery(request, mode)
        } catch (t: Throwable) {
            // Errors from either implementation are only logged; the caller gets no signal.
            BiLinkLog.error(TAG, "[WifiP2P]|[startDiscoveryDelay]: " + t.message)
        }

    }

    //发起移除群组
    fun removeGroup(commonRequest: UndefinedRequest) {
        connectedImpl?.removeGroup(commonRequest)
    }

    /**根据已知连接类型 调用连接接口*/
    fun connect(biLinkDevice: BiLinkDevice, request: UndefinedRequest) {
        // Only the connector side can connect, so in connected mode this call does nothing.
        connector?.also {
            val registerRequest = UndefinedRequest()
            // Discovery is started with a separate request and mode 0 before connecting, and its
            // outcome is not tracked.
            it.startDiscovery(registerRequest, 0)

            // The target and the local device are given the same usedProtocol value before the
            // connect call.
            biLinkDevice.usedProtocol = 1
            DeviceManager.selfDevice?.usedProtocol = 1

            it.connect(biLinkDevice, request)
        }
    }

    fun getSelfInfo(callback: ResultCallback) {
        connector?.getSelfInfo(callback)
        connectedImpl?.getSelfInfo(callback)
    }

    fun disconnect(request: UndefinedRequest, errorCode: Int, msg: String) {
        connector?.disconnect(request, errorCode, msg)
        connectedImpl?.disconnect(request, errorCode, msg)
    }

    fun release() {
        BiLinkLog.debug(TAG, "[WifiP2PManager]: start release.")
        try {
            // Implementations are released before the manager unregisters its receiver and
            // releases itself; a throw skips the remaining steps and is only logged.
            connectedImpl?.release()
            connector?.release()

            wifiP2pManager?.unregisterReceiver(AppContextProvider.getAppContext())
            wifiP2pManager?.release()
        } catch (t: Throwable) {
            BiLinkLog.error(TAG, "[WifiP2P]|[release]: " + t.message)
        }

    }
    /**刷新连接信息*/
    fun refreshConnectedInfo() {
        getConnectedInfo()
    }


    /**根据是否开启某个特性 确定应该使用的协议实现类*/
    private fun generateConnector(): BiLinkConnector? {
        // Flag two is checked first, so with both flags on the BLE implementation is chosen.
        return when {
            FeatureFlags.INSTANCE.isFlagTwoEnabled() -> {
                BiLinkLog.debug(TAG, "[WifiP2PManager][generateConnector]: allowBLE")
                BleConnectorImpl()
            }
            FeatureFlags.INSTANCE.isFlagFourEnabled() -> {
                BiLinkLog.debug(TAG, "[WifiP2PManager][generateConnector]: allowWifiP2p")
                WifiP2pConnector()
            }
            else -> {
                null
            }
        }
    }

    /**
     * Uses the same flag order as generateConnector, so both modes pick the same transport.
     */
    private fun generateConnectedImpl() : DeviceController? {
        return when {
            FeatureFlags.INSTANCE.isFlagTwoEnabled() -> {
                BiLinkLog.debug(TAG, "[WifiP2PManager][generateConnected]: allowBLE")
                BleConnectedImpl()
            }
            FeatureFlags.INSTANCE.isFlagFourEnabled() -> {
                BiLinkLog.debug(TAG, "[WifiP2PManager][generateConnected]: allowWifiP2p")
                WifiP2pConnectedImpl()
            }
            else -> {
                null
            }
        }
    }

}
