/*
 * Runs one local-network connection attempt for a device and reports failures through the listener
 * held by BaseConnectController. onEvent installs the same listener on this handler and on the
 * manager. onDevice checks the feature flag, turns local net off on the manager and asks it to
 * connect. If the manager accepts, a timeout is scheduled on the shared BiLinkExecutors scheduler.
 * An attempt counter lets only the newest timeout act; if it fires while the core is still
 * CONNECTING, it turns local net back on and reports ERR_TIMEOUT.
 */
package com.belmeno.mgpa.bilink.base

import com.belmeno.mgpa.bilink.BiLinkDevice
import com.belmeno.mgpa.bilink.BiLinkErrorCode
import com.belmeno.mgpa.bilink.BiLinkStage
import com.belmeno.mgpa.bilink.util.BiLinkLog
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class LocalNetConnectHandler (
    /**连接局域网实现*/
    private val localNetManager: LocalNetConnectManager,
    /**连接超时 延迟*/
    private val timeoutMillis: Long
) : BaseConnectController() {
    /**
     * Counts attempts that reached scheduling; each timeout keeps the value it was scheduled with.
     */
    private val connectAttempt = AtomicInteger(0)

    override fun onEvent(listener: DeviceConnectListener?) {
        this.listener = listener
        localNetManager.setOnDeviceConnectListener(listener)
    }

    override fun onDevice(connectDevice: BiLinkDevice) {
        BiLinkLog.debug("ConnectHandler", "[LocalNetConnectHandler]: startConnect")

        if (!FeatureFlags.INSTANCE.isLocalNetEnabled()) {
            listener?.onConnectFailed(connectDevice, BiLinkErrorCode.ERR_CONNECT_MODE_NOT_MATCH, "localnet mode not enable!")
            return
        }

        // In this class, only onConnectTimeout turns local net back on.
        localNetManager.setLocalNetEnabled(false)
        val request = UndefinedRequest()
            .setRequestListener {
                logConnectSuccess(it)
            }.setCallback { errorCode, msg ->
                logConnectFail(errorCode, msg)
            }

        // A false return means the manager refused the device; no timeout is scheduled, and this
        // class leaves local net off.
        val isConnectSuccess = localNetManager.connect(connectDevice, request)
        if (!isConnectSuccess) {
            listener?.onConnectFailed(connectDevice, BiLinkErrorCode.ERR_CONNECT_DEVICE_NOT_SUPPORT_LOCAL_NET, "device is not support localnet!")
            return
        }

        // The timeout is scheduled whatever the outcome. A later attempt makes it stale; otherwise
        // onConnectTimeout decides from the stage whether it still matters.
        val attempt = connectAttempt.incrementAndGet()
        BiLinkExecutors.getInstance().getScheduler().schedule({
            // E.g. the first call takes attempt 1; a second call before it fires raises the
            // counter to 2, so the first timeout sees 1 != 2 and does nothing.
            if (attempt == connectAttempt.get()) onConnectTimeout(connectDevice)
        }, timeoutMillis, TimeUnit.MILLISECONDS)
    }

    private fun onConnectTimeout(connectDevice: BiLinkDevice) {
        // Any stage other than CONNECTING or CONNECTED is ignored without logging.
        if (BiLinkCore.getInstance().getStage() == BiLinkStage.CONNECTING) {
            BiLinkLog.error("ConnectHandler", "Connect over time. try localnet sucessor failed!")
            localNetManager.setLocalNetEnabled(true)
            listener?.onConnectFailed(connectDevice, BiLinkErrorCode.ERR_TIMEOUT, "LocalNet Connect over time!")
        } else if (BiLinkCore.getInstance().getStage() == BiLinkStage.CONNECTED) {
            BiLinkLog.error("ConnectHandler", "already Connected!")
        }
    }

    private companion object {
        private fun logConnectFail(errorCode: Int, msg: String) {
            BiLinkLog.errorf("[LocalNet] connect fail, code: $errorCode, msg: ${ErrorCode.messageOf(errorCode)}")
        }

        private fun logConnectSuccess(success: ActiveRequest?) {
            // The cast is nullable, so a null request or payload logs "null".
            BiLinkLog.debugf("[LocalNet] connect success, device: " + success?.payload as BiLinkDevice?)
        }
    }



}
