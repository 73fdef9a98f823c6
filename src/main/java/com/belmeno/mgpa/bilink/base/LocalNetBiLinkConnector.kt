/*
 * Adapts LocalNetController to the BiLinkConnector interface. Discovery, prepare and release go to
 * the parent, and connect hands the device to the request manager. startDiscovery also adds a
 * throttled unicast discovery on top of the parent's.
 */
package com.belmeno.mgpa.bilink.base

import com.belmeno.mgpa.bilink.BiLinkDevice
import com.belmeno.mgpa.bilink.connect.localnet.core.LocalNetRequestManager

/**
 * <pre>
 *      @desc   :  LocalNet连接管理器
 * </pre>
 */
class LocalNetBiLinkConnector(requestManager: LocalNetRequestManager)
    : LocalNetController(requestManager), BiLinkConnector {

    /**
     * Time in ms of the last unicast discovery; 0 lets the first call through.
     */
    private var lastDiscoveryTime: Long = 0

    override fun init(wifiP2pRequestManager: WifiP2PRequestManager) {
        // do nothing
    }

    override fun onRelease() {
        cancelDiscovery(UndefinedRequest())
    }

    override fun cancelDiscovery(request: UndefinedRequest) {
        super.cancelDiscovery(request)
    }

    override fun connect(biLinkDevice: BiLinkDevice, request: UndefinedRequest) {
        // The request gets start only. No success or failure is reported on it from this
        // method.
        request.start()
        requestManager.connectDevice(biLinkDevice)
    }

    override fun disconnect(request: UndefinedRequest, errorCode: Int, msg: String) {
        // do nothing
    }

    override fun startDiscovery(request: UndefinedRequest, mode: Int) {
        super.startDiscovery(request, mode)
        val now = System.currentTimeMillis()
        // Unicast runs only when it is enabled and more than the configured gap has passed, e.g.
        // gap 5000, last 1000, now 6500 sends it and stores 6500.
        if (NetworkUtils.isUnicastEnabled() && (now - lastDiscoveryTime) > BiLinkConfig.getLocalnetDiscoverGapTime()) {
            requestManager.discoverByUnicast(true)
            lastDiscoveryTime = now
        }
    }

    override fun prepare(request: UndefinedRequest) {
        super.prepare(request)
    }

    override fun release() {
        super.release()
    }
}
