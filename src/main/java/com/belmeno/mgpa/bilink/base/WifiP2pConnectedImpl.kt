/*
 * Wi-Fi P2P DeviceController for the side that owns a group. It forwards most calls to a
 * WifiP2PController created in init and submits request objects to the shared
 * WifiP2PRequestManager through notifyResult. init must come first, because every other method
 * goes through the two nullable fields and does nothing while they are null. prepare registers the
 * local service and then asks for group info. If this device is already group owner, the caller's
 * request completes with that info; otherwise a group is created, and the caller's request
 * completes or fails with the outcome. startDiscovery is throttled by a minimum gap from
 * BiLinkConfig. release disconnects, cancels discovery, clears services and releases the
 * controller, in that order.
 */
package com.belmeno.mgpa.bilink.base

import android.net.wifi.p2p.WifiP2pGroup
import com.belmeno.mgpa.bilink.BiLinkErrorCode
import com.belmeno.mgpa.bilink.util.BiLinkLog

class WifiP2pConnectedImpl : DeviceController {

    private var wifiP2pManager: WifiP2PRequestManager? = null
    private var impl: WifiP2PController? = null
    /**
     * Wall-clock time of the last discovery that passed the throttle; prepare resets it to 0 so
     * the next startDiscovery is not skipped.
     */
    private var lastDiscoveryTime = 0L

    override fun init(wifiP2pManager: WifiP2PRequestManager) {
        this.wifiP2pManager = wifiP2pManager
        impl = WifiP2PController().apply {
            init(wifiP2pManager)
        }
    }

    override fun prepare(commonRequest: UndefinedRequest) {
        lastDiscoveryTime = 0L

        val registerRequest = WifiP2PRequestFactory.registerLocalServiceRequest()
            .setCallback { errorCode, msg ->
                logRegisterFail(errorCode, msg)
            }.setRequestListener {
                logRegisterSuccess(it)
            }
            .setRequestCode(commonRequest.requestCode)

        wifiP2pManager?.notifyResult(registerRequest)

        // The callback passes this instance so the companion helper can reach impl.
        impl?.requestGroupInfo {
            checkGroupOwner(this, commonRequest, it)
        }
    }

    override fun setOnDeviceConnectListener(listener: DeviceConnectListener?) {
        impl?.setOnDeviceConnectListener(listener)
    }

    override fun startDiscovery(request: UndefinedRequest, mode: Int) {
        // Example: with a 5000 ms gap, a call 3000 ms after the last accepted one returns at once,
        // so the request's listener and callback are never called.
        if (System.currentTimeMillis() - lastDiscoveryTime < BiLinkConfig.getDiscoveryGapTimeSender()) {
            return
        }

        lastDiscoveryTime = System.currentTimeMillis()
        BiLinkLog.debug("[BiLink]|[WiFiP2P]", "[startDiscovery]: wifip2p discover start now")
        impl?.registerLocalService()

        // Pending service requests are cleared before the new discovery request is submitted.
        wifiP2pManager?.notifyResult(WifiP2PRequestFactory.clearServiceRequests())

        val discoveryRequest = WifiP2PRequestFactory.newDiscoveryRequest()
            .setRequestListener {
                // A discovery result completes the caller's request directly; a failure is passed
                // through unchanged.
                request.complete(it)
            }
            .setCallback { errorCode, msg ->
                notifyFailure(request, errorCode, msg)
            }.setRequestCode(3)

        wifiP2pManager?.notifyResult(discoveryRequest)
    }

    override fun cancelDiscovery(request: UndefinedRequest) {
        impl?.cancelDiscovery(request)
    }

    override fun removeGroup(commonRequest: UndefinedRequest) {
        impl?.removeGroup(commonRequest)
    }

    override fun disconnect(commonRequest: UndefinedRequest, errorCode: Int, msg: String) {
        impl?.disconnect(commonRequest, errorCode, msg)
    }

    override fun release() {
        // One new request is shared by disconnect and cancelDiscovery, and its outcome is not
        // observed here.
        val request = UndefinedRequest()
        disconnect(request, BiLinkErrorCode.ERR_DISCONNECT_BY_EXIT, "bilink release.")
        cancelDiscovery(request)
        // Services are removed and service requests cleared before impl.release().
        clearServices()
        impl?.release()
    }

    override fun getSelfInfo(callback: ResultCallback) {
        impl?.getSelfInfo(callback)
    }

    override fun getConnectedInfo() {
        impl?.getConnectedInfo()
    }

    override fun createGroup(commonRequest: UndefinedRequest) {
        impl?.createGroup(commonRequest)
    }

    private fun clearServices() {
        wifiP2pManager?.notifyResult(WifiP2PRequestFactory.removeAllServices())
        wifiP2pManager?.notifyResult(WifiP2PRequestFactory.clearServiceRequests())
    }

    companion object {

        private fun checkGroupOwner(
            self: WifiP2pConnectedImpl,
            commonRequest: UndefinedRequest,
            info: ActiveRequest?
        ) {
            val group = info?.payload as WifiP2pGroup?
            val isGroupOwner = if (info == null || group == null) null else group.isGroupOwner

            if (isGroupOwner == true) {
                BiLinkLog.debug("[BiLink]|[WiFiP2P]", "[requestGroupInfo]: had group, continue")
                commonRequest.complete(info)
            } else {
                BiLinkLog.debug("[BiLink]|[WiFiP2P]", "[requestGroupInfo]: group owner error $isGroupOwner, create group!")
                val createRequest = UndefinedRequest()
                    .setRequestListener {
                        onGroupCreated(commonRequest, it)
                    }
                    .setCallback { errorCode, msg ->
                        onGroupCreateFailed(commonRequest, errorCode, msg)
                    }

                // The outer request finishes only through this create request; if impl is null,
                // nothing completes it.
                self.impl?.createGroup(createRequest)
            }
        }

        private fun onGroupCreateFailed(
            commonRequest: UndefinedRequest,
            errorCode: Int,
            msg: String
        ) {
            BiLinkLog.error("[BiLink]|[WiFiP2P]", "[createGroup]: create group fail")
            commonRequest.fail(errorCode, msg)
        }

        private fun onGroupCreated(commonRequest: UndefinedRequest, info: ActiveRequest?) {
            BiLinkLog.debug("[BiLink]|[WiFiP2P]", "[createGroup]: create group success")
            commonRequest.complete(info)
        }

        private fun notifyFailure(
            request: UndefinedRequest,
            errorCode: Int,
            msg: String
        ) {
            request.fail(errorCode, msg)
        }

        private fun logRegisterFail(errorCode: Int, msg: String) {
            BiLinkLog.debug("[BiLink]|[WiFiP2P]", "[registerLocalServiceRequest]: fail!")
        }

        private fun logRegisterSuccess(request: ActiveRequest?) {
            BiLinkLog.debug("[BiLink]|[WiFiP2P]", "[registerLocalServiceRequest]: success!")
        }
    }
}
