/*
 * Starts a connection to a device through the Honor path of a HonorConnectManager and reports
 * refusals to the registered listener. onEvent must run first so the listener is set on both this
 * handler and the manager. onDevice then builds a request whose callbacks only log, and asks the
 * manager to connect. When the manager declines, a disconnect is issued and the listener gets a
 * failure with code -3.
 */
package com.belmeno.mgpa.bilink.base

import com.belmeno.mgpa.bilink.BiLinkDevice
import com.belmeno.mgpa.bilink.BiLinkErrorCode
import com.belmeno.mgpa.bilink.util.BiLinkLog

class HonorConnectHandler(private val manager: HonorConnectManager) : BaseConnectController() {

    override fun onDevice(connectDevice: BiLinkDevice) {
        BiLinkLog.debug("ConnectHandler", "[ThirdConnectHandler]: startConnect")
        // With the flag off, this fails at once with a mode mismatch and never reaches the
        // manager.
        if (!FeatureFlags.INSTANCE.isHonorEnabled()) {
            listener?.onConnectFailed(connectDevice, BiLinkErrorCode.ERR_CONNECT_MODE_NOT_MATCH, "honor mode not enable!")
            return
        }
        val request = UndefinedRequest()
                .setRequestListener(::logConnectSuccess)
                .setCallback(::logConnectFail).setTimeout(3) as UndefinedRequest
        val connect = manager.connectViaHonor(connectDevice, request)
        // The manager returns false when it cannot use its connector, for example in connected
        // mode or when the target lacks protocol 2.
        if (!connect) {
            // Try cancel connect.
            manager.disconnect(UndefinedRequest()
                    .setRequestListener(::logCancelSuccess)
                    .setCallback(::logCancelFail).setTimeout(3) as UndefinedRequest, BiLinkErrorCode.ERR_TIMEOUT, "connect timeout.")
            // Call fail if honor sdk refuse connect.
            listener?.onConnectFailed(connectDevice, -3, "honor sdk connect failed!")
        }
    }

    private fun logCancelFail(code: Int, msg: String) {
        BiLinkLog.errorf("[HonorSdk] cancel connect fail, status: $code")
    }

    private fun logCancelSuccess(result: ActiveRequest?) {
        BiLinkLog.debugf("[HonorSdk] cancel connect success")
    }

    private fun logConnectSuccess(result: ActiveRequest?) {
        BiLinkLog.debugf("[HonorSdk] connect success, device: ${result?.device}")
    }

    private fun logConnectFail(code: Int, msg: String) {
        BiLinkLog.errorf("[HonorSdk] connect fail, code: $code")
    }

    override fun onEvent(listener: DeviceConnectListener?) {
        this.listener = listener
        manager.setOnDeviceConnectListener(listener)
    }
}
