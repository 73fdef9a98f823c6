/*
 * Tries a WifiP2p connection for one device as a connect step. The attempt fails when the mode is
 * off, when the connect fails, or when a timer fires while the core is still connecting. onEvent
 * must run first: it stores the listener and passes it to the wrapper, and onDevice reports
 * outcomes through it. A shared attempt counter lets only the newest onDevice's timer act.
 * Failures other than a missing BLE signal also send a disconnect to abort the connect.
 */
package com.belmeno.mgpa.bilink.base

import com.belmeno.mgpa.bilink.BiLinkDevice
import com.belmeno.mgpa.bilink.BiLinkErrorCode
import com.belmeno.mgpa.bilink.BiLinkStage
import com.belmeno.mgpa.bilink.util.BiLinkLog
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Connect handler that starts a WifiP2p connection and handles its timeout.
 */
class WifiP2pConnectHandler(
    private val bleManager: WifiP2pManagerWrapper,
    private val connectTimeoutMs: Long
) : BaseConnectController() {
    /**
     * Bumped on each onDevice; a timer acts only if its captured value still matches.
     */
    private val connectAttempt = AtomicInteger(0)

    override fun onDevice(connectDevice: BiLinkDevice) {
        BiLinkLog.debug("ConnectHandler", "[WifiP2pConnectHandler]: startConnect")
        // At least one of the two flags is needed; otherwise the step fails at once and no timer
        // is set.
        if (!FeatureFlags.INSTANCE.isFlagTwoEnabled() && !FeatureFlags.INSTANCE.isFlagFourEnabled()) {
            listener?.onConnectFailed(connectDevice, BiLinkErrorCode.ERR_CONNECT_MODE_NOT_MATCH, "wifip2p mode not enable!")
            return
        }

        val connectRequest = UndefinedRequest()
            .setRequestListener(ResultCallback { result ->
                ignoreCancelResult(result)
            })
            .setCallback(FailCallback { statusCode, message ->
                onConnectFailed(connectDevice, statusCode, message)
            })
            .setRetryCount(3) as UndefinedRequest
        connectRequest.connectType = 1

        val foundDevice = DeviceManager.getFoundDevice(connectDevice.uuid)
        // Protocol and Wi-Fi address are read from the found copy when one exists, else from the
        // passed device; connect still receives connectDevice.
        val resolvedDevice = foundDevice ?: connectDevice

        val supportProtocol = resolvedDevice.supportProtocol
        val wifiAddress = resolvedDevice.wifiAddress
        // Connects now if protocol 0 is supported, or protocol 1 with a non-empty Wi-Fi address;
        // otherwise the same request is tried once after the configured retry delay.
        if ((supportProtocol.contains(1) && wifiAddress != null && wifiAddress.isNotEmpty()) || supportProtocol.contains(0)) {
            bleManager.connect(connectDevice, connectRequest)
        } else {
            BiLinkExecutors.getInstance().getScheduler().schedule({
                retryConnect(connectDevice, connectRequest)
            }, BiLinkConfig.getWifiP2pConnectRetryTime(), TimeUnit.MILLISECONDS)
        }

        // The timeout is scheduled on both paths and is never cancelled here. A later attempt makes
        // it stale; otherwise onConnectTimeout uses the current stage to decide whether it applies.
        val attempt = connectAttempt.incrementAndGet()
        BiLinkExecutors.getInstance().getScheduler().schedule({
            if (attempt == connectAttempt.get()) onConnectTimeout(connectDevice)
        }, connectTimeoutMs, TimeUnit.MILLISECONDS)
    }

    private fun ignoreCancelResult(result: ActiveRequest) {}

    private fun abortOnTimeout() {
        val cancelRequest = UndefinedRequest()
            .setRequestListener(ResultCallback { result ->
                onCancelSuccess(result)
            })
            .setCallback(FailCallback { statusCode, message ->
                onCancelFailed(statusCode, message)
            })
            .setRetryCount(3) as UndefinedRequest
        // Sends a timeout disconnect with its own request, whose results are only logged.
        bleManager.disconnect(cancelRequest, BiLinkErrorCode.ERR_TIMEOUT, "connect timeout.")
    }

    private fun onConnectTimeout(connectDevice: BiLinkDevice) {
        // The stage is read when the timer fires; in any stage other than CONNECTING or CONNECTED
        // nothing happens.
        if (BiLinkCore.getInstance().getStage() == BiLinkStage.CONNECTING) {
            BiLinkLog.error("ConnectHandler", "[WifiP2p] Connect over time. try wifip2p sucessor failed!")
            abortOnTimeout()
            listener?.onConnectFailed(connectDevice, BiLinkErrorCode.ERR_TIMEOUT, "WifiP2p Connect over time!")
        } else if (BiLinkCore.getInstance().getStage() == BiLinkStage.CONNECTED) {
            BiLinkLog.error("ConnectHandler", "[WifiP2p] already Connected!")
        }
    }

    private fun retryConnect(connectDevice: BiLinkDevice, connectRequest: UndefinedRequest) {
        bleManager.connect(connectDevice, connectRequest)
    }

    private fun onConnectFailed(connectDevice: BiLinkDevice, statusCode: Int, message: String) {
        // A missing BLE signal is reported without a disconnect. The listener gets the message
        // looked up from the code, not the one passed in.
        if (statusCode != BiLinkErrorCode.ERR_CONNECT_NOT_WIFI_P2P_BLE_SIGNAL) {
            abortOnTimeout()
        }
        listener?.onConnectFailed(connectDevice, statusCode, ErrorCode.messageOf(statusCode))
    }

    private fun onCancelSuccess(result: ActiveRequest) {
        BiLinkLog.debugf("[WifiP2p] cancel connect success")
    }

    private fun onCancelFailed(statusCode: Int, message: String) {
        BiLinkLog.errorf("[WifiP2p] cancel connect fail, status: $statusCode")
    }

    override fun onEvent(listener: DeviceConnectListener?) {
        this.listener = listener
        bleManager.setOnDeviceConnectListener(listener)
    }
}
