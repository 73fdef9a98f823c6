package com.belmeno.mgpa.bilink.base

import com.belmeno.mgpa.bilink.BiLinkDevice
import com.belmeno.mgpa.bilink.game.BiLinkGameManager
import com.belmeno.mgpa.bilink.util.BiLinkLog

open class WifiP2PController : BiLinkConnector, DeviceController {

    private var wifiP2pRequestManager: BiLinkConfig2? = null

    private var registered = false

    private val tag = "[BiLink]|[WiFiP2P]"

    override fun cancelDiscovery(commonRequest: UndefinedRequest) {
        val cancelDiscoveryRequest = WifiP2pRequestFactory.cancelDiscoveryRequest()
            .done {
                commonRequest.callback = it
            }
            .onFail {code, msg ->
                commonRequest.notifyFailed(code, msg)
            }
            .setTimeout(commonRequest.timeout)
        wifiP2pRequestManager?.submit(cancelDiscoveryRequest)
    }

    override fun connect(biLinkDevice: BiLinkDevice, commonRequest: UndefinedRequest) {
        val connectRequest = WifiP2pRequestFactory.connectRequest(biLinkDevice)
            .done {
                commonRequest.callback = it
            }
            .onFail {code, msg ->
                commonRequest.notifyFailed(code, msg)
            }
            .setTimeout(commonRequest.timeout)
        wifiP2pRequestManager?.submit(connectRequest)
    }

    override fun createGroup(commonRequest: UndefinedRequest) {
        val createGroupRequest = WifiP2pRequestFactory.createGroupRequest()
            .onFail { code, msg ->
                BiLinkLog.debug(tag, "[createGroup]: fail!")
            }
            .done {
                commonRequest.callback = it
            }
            .setTimeout(3)
        wifiP2pRequestManager?.submit(createGroupRequest)
    }

    override fun disconnect(commonRequest: UndefinedRequest, errorCode: Int, msg: String) {
        val disconnectRequest = WifiP2pRequestFactory.disconnectRequest(errorCode, msg)
            .done {
                commonRequest.callback = it
            }
            .onFail { code, msg ->
                commonRequest.notifyFailed(code, msg)
            }
            .setTimeout(commonRequest.timeout)
        wifiP2pRequestManager?.submit(disconnectRequest)
    }

    override fun getConnectedInfo() {
        val initInfo = BiLinkGameManager.getInitInfo()
        if (initInfo != null && initInfo.role == 0) {
            val request = UndefinedRequest()
            requestGroupInfo2 {
                request.callback = it
            }
        } else {
            val request = UndefinedRequest()
            requestConnectInfo {
                request.callback = it
            }
        }
    }

    override fun getSelfInfo(callback: ResultCallback) {
        wifiP2pRequestManager?.submit(WifiP2pRequestFactory.selfInfoRequest().done(callback))
    }

    override fun init(config: BiLinkConfig2) {
        wifiP2pRequestManager = config
    }

    override fun isValid(): Boolean {
        return true
    }

    override fun prepare(request: UndefinedRequest) {

    }

    override fun release() {

    }

    override fun removeGroup(commonRequest: UndefinedRequest) {
        val removeGroupRequest = WifiP2pRequestFactory.removeGroupRequest()
            .done {
                commonRequest.callback = it
            }
            .onFail { code, msg ->
                commonRequest.notifyFailed(code, msg)
            }
            .setTimeout(commonRequest.timeout)
        wifiP2pRequestManager?.submit(removeGroupRequest)
    }

    override fun setOnDeviceConnectListener(r: DeviceConnectListener?) {
        wifiP2pRequestManager?.setDeviceConnectListener(r)
    }

    override fun setOnDevicesListener(s: FileListListener?) {
        DeviceManager.setDevicesListener(s)
    }

    override fun startDiscovery(commonRequest: UndefinedRequest, timeout: Int) {

    }

    fun registerLocalService() {
        if (!registered) {
            val request = WifiP2pRequestFactory.registerLocalServiceRequest()
                .done {
                    registered = true
                    BiLinkLog.debug(tag, "registerLocalServiceListenerRequest success!")
                }
                .onFail { code, msg ->
                    BiLinkLog.debug(tag, "registerLocalServiceListenerRequest fail!")
                }
            wifiP2pRequestManager?.submit(request)
        }
    }

    fun requestGroupInfo2(successCallback: ResultCallback) {
        val groupInfoRequest = WifiP2pRequestFactory.groupInfoRequest()
            .done(successCallback)
        wifiP2pRequestManager?.submit(groupInfoRequest)
    }

    fun requestConnectInfo(successCallback: ResultCallback) {
        val connectInfoRequest = WifiP2pRequestFactory.connectInfoRequest()
            .done(successCallback)
        wifiP2pRequestManager?.submit(connectInfoRequest)
    }

    companion object
}
