/*
 * Exposes LocalNetController as a DeviceController: discovery, self info, prepare and release go
 * to the parent unchanged, while init, onRelease, disconnect and getConnectedInfo do nothing.
 */
package com.belmeno.mgpa.bilink.base

import com.belmeno.mgpa.bilink.connect.localnet.core.LocalNetRequestManager

/**
 * <pre>
 *      @desc   : 默认连接管理器
 * </pre>
 */
class LocalNetConnector(requestManager: LocalNetRequestManager)
    : LocalNetController(requestManager), DeviceController {

    override fun init(wifiP2pRequestManager: WifiP2PRequestManager) {}

    override fun onRelease() {
        // do nothing.
    }

    override fun startDiscovery(request: UndefinedRequest, mode: Int) {
        super.startDiscovery(request, mode)
    }

    override fun cancelDiscovery(request: UndefinedRequest) {
        super.cancelDiscovery(request)
    }

    /**
     * The request is left untouched, so any listener set on it hears nothing from this call.
     */
    override fun disconnect(commonRequest: UndefinedRequest, type: Int, reason: String) {
        // do nothing.
    }

    override fun getConnectedInfo() {
        // do nothing.
    }

    override fun getSelfInfo(callback: ResultCallback) {
        super.getSelfInfo(callback)
    }

    override fun prepare(request: UndefinedRequest) {
        super.prepare(request)
    }

    override fun release() {
        super.release()
    }
}
