/*
 * Implements BiLinkConnector over WifiP2p by passing most calls to a WifiP2PController. Prepare,
 * discovery and group-removal requests go to the WifiP2PRequestManager given in init, so until
 * init runs they send nothing. Discovery is throttled by a configured gap. release disconnects,
 * cancels discovery and drops any pending timeout task.
 */
package com.belmeno.mgpa.bilink.base

import com.belmeno.mgpa.bilink.BiLinkDevice
import com.belmeno.mgpa.bilink.BiLinkErrorCode
import com.belmeno.mgpa.bilink.util.BiLinkLog
import java.util.concurrent.ScheduledFuture

/**
 * <pre>
 *      @desc   : WifiP2p连接类
 * </pre>
 */
class WifiP2pConnector : BiLinkConnector {

    private var wifiP2pManager: WifiP2PRequestManager? = null

    private var delegate: WifiP2PController? = WifiP2PController()

    private var connectTimeoutTask: ScheduledFuture<*>? = null

    private var lastDiscoveryTime: Long = 0

    override fun init(wifiP2pManager: WifiP2PRequestManager) {
        this.wifiP2pManager = wifiP2pManager
        delegate?.init(wifiP2pManager)
    }

    override fun connect(biLinkDevice: BiLinkDevice, commonRequest: UndefinedRequest) {
        delegate?.connect(biLinkDevice, commonRequest)
        // Drops any timeout task after the connect has been handed on.
        connectTimeoutTask?.let { task ->
            if (!task.isDone || !task.isCancelled) {
                task.cancel(false)
                connectTimeoutTask = null
            }
        }
    }

    override fun cancelDiscovery(request: UndefinedRequest) {
        delegate?.cancelDiscovery(request)
    }

    override fun disconnect(request: UndefinedRequest, errorCode: Int, msg: String) {
        delegate?.disconnect(request, errorCode, msg)
    }

    override fun prepare(commonRequest: UndefinedRequest) {
        // Results of the registration request are passed to commonRequest, so its caller sees
        // completion or failure; the group removal that follows sets no listener.
        val request = WifiP2PRequestFactory.registerLocalServiceListRequest()
                .setRequestListener(ResultCallback { result -> commonRequest.complete(result) })
                .setCallback(FailCallback { statusCode, message -> commonRequest.fail(statusCode, message) })
        wifiP2pManager?.notifyResult(request)
        removeGroup()
    }

    override fun getSelfInfo(callback: ResultCallback) {
        delegate?.getSelfInfo(callback)
    }

    override fun getConnectedInfo() {
        delegate?.getConnectedInfo()
    }

    override fun isValid(): Boolean {
        return delegate?.isValid() ?: false
    }

    override fun release() {
        val request = UndefinedRequest()
        // The same request is reused for both disconnect and cancel, and no listener is set on it.
        disconnect(request, BiLinkErrorCode.ERR_DISCONNECT_BY_EXIT, "bilink release.")
        cancelDiscovery(request)
        connectTimeoutTask?.let { task ->
            if (!task.isDone || !task.isCancelled) {
                task.cancel(false)
            }
            connectTimeoutTask = null
        }
    }

    fun removeGroup() {
        val request = WifiP2PRequestFactory.removeGroupRequest() as RemoveGroupRequest
        request.setRetryCount(3)
        // Marked as removing, with a retry count of 3.
        request.removing = true
        wifiP2pManager?.notifyResult(request)
    }

    override fun startDiscovery(commonRequest: UndefinedRequest, mode: Int) {
        // 防止discovery太频繁
        if (System.currentTimeMillis() - lastDiscoveryTime < BiLinkConfig.getDiscoveryGapTime()) {
            return
        }
        lastDiscoveryTime = System.currentTimeMillis()
        BiLinkLog.debug("[BiLink]|[WiFiP2P]", "[startDiscovery]: wifip2p discover start now")
        // The local service is registered before each discovery request.
        delegate?.registerLocalService()
        val wifiP2pRequest = WifiP2PRequestFactory.discoverLocalServiceRequest()
                .setRequestListener(ResultCallback { result -> commonRequest.complete(result) })
                .setCallback(FailCallback { statusCode, message -> commonRequest.fail(statusCode, message) })
        wifiP2pManager?.notifyResult(wifiP2pRequest)
    }

    override fun setOnDeviceConnectListener(listener: DeviceConnectListener?) {
        delegate?.setOnDeviceConnectListener(listener)
    }

    override fun setOnDevicesListener(listener: OnDevicesListener?) {
        delegate?.setOnDevicesListener(listener)
    }

    companion object

}
