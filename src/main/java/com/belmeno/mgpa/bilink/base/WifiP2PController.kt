/*
 * Adapts connector and device-controller calls to Wi-Fi P2P by building requests from
 * WifiP2PRequestFactory and passing them to a WifiP2PRequestManager. Most wrapped operations
 * forward the request's success result to complete and its code and message to fail on the
 * caller's UndefinedRequest. init must supply the manager first; before that, requests are not
 * sent and the caller's request is neither completed nor failed. prepare, release and
 * startDiscovery do nothing, and isValid is always true.
 */
package com.belmeno.mgpa.bilink.base

import com.belmeno.mgpa.bilink.BiLinkDevice
import com.belmeno.mgpa.bilink.game.BiLinkGameManager
import com.belmeno.mgpa.bilink.util.BiLinkLog

open class WifiP2PController : BiLinkConnector, DeviceController {

    /**
     * Set only by init; every operation goes through it with a safe call.
     */
    private var wifiP2pRequestManager: WifiP2PRequestManager? = null

    /**
     * Set only in the success listener, so after a failure a later call sends the registration
     * again.
     */
    private var registered = false

    private val tag = "[BiLink]|[WiFiP2P]"

    override fun cancelDiscovery(commonRequest: UndefinedRequest) {
        val cancelDiscoveryRequest = WifiP2PRequestFactory.cancelDiscoveryRequest()
            .setRequestListener {
                commonRequest.complete(it)
            }
            .setCallback {code, msg ->
                commonRequest.fail(code, msg)
            }
            .setTimeout(commonRequest.timeout)
        // The caller's timeout is copied onto the P2P request, as in connect, disconnect and
        // removeGroup.
        wifiP2pRequestManager?.notifyResult(cancelDiscoveryRequest)
    }

    override fun connect(biLinkDevice: BiLinkDevice, commonRequest: UndefinedRequest) {
        val connectRequest = WifiP2PRequestFactory.connectRequest(biLinkDevice)
            .setRequestListener {
                commonRequest.complete(it)
            }
            .setCallback {code, msg ->
                commonRequest.fail(code, msg)
            }
            .setTimeout(commonRequest.timeout)
        wifiP2pRequestManager?.notifyResult(connectRequest)
    }

    override fun createGroup(commonRequest: UndefinedRequest) {
        val createGroupRequest = WifiP2PRequestFactory.createGroupRequest()
            .setCallback { code, msg ->
                BiLinkLog.debug(tag, "[createGroup]: fail!")
                commonRequest.fail(code, msg)
            }
            .setRequestListener {
                commonRequest.complete(it)
            }
            .setTimeout(3)
        wifiP2pRequestManager?.notifyResult(createGroupRequest)
    }

    override fun disconnect(commonRequest: UndefinedRequest, errorCode: Int, msg: String) {
        val disconnectRequest = WifiP2PRequestFactory.disconnectRequest(errorCode, msg)
            .setRequestListener {
                commonRequest.complete(it)
            }
            .setCallback { code, msg ->
                commonRequest.fail(code, msg)
            }
            .setTimeout(commonRequest.timeout)
        wifiP2pRequestManager?.notifyResult(disconnectRequest)
    }

    /**
     * Role 0 asks for group info, any other role or missing init info asks for connect info; the
     * result completes a local request that no caller holds.
     */
    override fun getConnectedInfo() {
        val initInfo = BiLinkGameManager.initInfo
        if (initInfo != null && initInfo.role == 0) {
            val request = UndefinedRequest()
            requestGroupInfo {
                request.complete(it)
            }
        } else {
            val request = UndefinedRequest()
            requestConnectInfo {
                request.complete(it)
            }
        }
    }

    override fun getSelfInfo(callback: ResultCallback) {
        // The caller's callback becomes the success listener; no failure callback is attached, so
        // errors never reach it.
        wifiP2pRequestManager?.notifyResult(WifiP2PRequestFactory.selfInfoRequest().setRequestListener(callback))
    }

    override fun init(requestManager: WifiP2PRequestManager) {
        wifiP2pRequestManager = requestManager
    }

    override fun isValid(): Boolean {
        return true
    }

    override fun prepare(request: UndefinedRequest) {

    }

    override fun release() {

    }

    override fun removeGroup(commonRequest: UndefinedRequest) {
        val removeGroupRequest = WifiP2PRequestFactory.removeGroupRequest()
            .setRequestListener {
                commonRequest.complete(it)
            }
            .setCallback { code, msg ->
                commonRequest.fail(code, msg)
            }
            .setTimeout(commonRequest.timeout)
        wifiP2pRequestManager?.notifyResult(removeGroupRequest)
    }

    override fun setOnDeviceConnectListener(listener: DeviceConnectListener?) {
        wifiP2pRequestManager?.setConnectListener(listener)
    }

    override fun setOnDevicesListener(listener: OnDevicesListener?) {
        DeviceManager.setDevicesListener(listener)
    }

    override fun startDiscovery(commonRequest: UndefinedRequest, mode: Int) {

    }

    fun registerLocalService() {
        // Guards against duplicates only after a success; two calls before the first succeeds both
        // send a request.
        if (!registered) {
            val request = WifiP2PRequestFactory.registerLocalServiceRequest()
                .setRequestListener {
                    registered = true
                    BiLinkLog.debug(tag, "registerLocalServiceListenerRequest success!")
                }
                .setCallback { code, msg ->
                    BiLinkLog.debug(tag, "registerLocalServiceListenerRequest fail!")
                }
            wifiP2pRequestManager?.notifyResult(request)
        }
    }

    /**
     * Only success reaches the callback; no failure callback is attached here or in
     * requestConnectInfo.
     */
    fun requestGroupInfo(successCallback: ResultCallback) {
        val groupInfoRequest = WifiP2PRequestFactory.groupInfoRequest()
            .setRequestListener(successCallback)
        wifiP2pRequestManager?.notifyResult(groupInfoRequest)
    }

    fun requestConnectInfo(successCallback: ResultCallback) {
        val connectInfoRequest = WifiP2PRequestFactory.connectInfoRequest()
            .setRequestListener(successCallback)
        wifiP2pRequestManager?.notifyResult(connectInfoRequest)
    }

    companion object
}
