/*
 * Uses the current BiLinkStage and the device protocol to decide whether a device or socket
 * disconnect is retried and how. A device drop with the unknown system reason is retried up to the
 * configured count. The server side rediscovers peers over Wi-Fi P2P. The client side reconnects
 * after a delay through the protocol's connect manager. On either side, success starts delayed
 * checks that poll the stage. A socket drop either restarts the command client toward the device
 * address, or waits and then reports failure if no transfer is running. The boolean flags mark a
 * retry in flight, so repeated disconnect events are swallowed. The counters reset in
 * onSocketConnect, and the device counter also resets in the check once the stage has moved past
 * RECONNECTING_DEVICE.
 */
package com.belmeno.mgpa.bilink.base

import com.belmeno.mgpa.bilink.BiLinkDevice
import com.belmeno.mgpa.bilink.BiLinkErrorCode
import com.belmeno.mgpa.bilink.BiLinkStage
import com.belmeno.mgpa.bilink.connect.ConnectManager
import com.belmeno.mgpa.bilink.util.BiLinkLog
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Intercepts device and socket disconnects and retries them within the limits from BiLinkConfig.
 * Delayed retries run on scheduler, and shutdown() drops them with shutdownNow.
 */
class ReconnectManager(
        private val mConnectMgr: ConnectManager,
        private val mWifiP2pManager: WifiP2pManagerWrapper,
        private val mThirdConnectMgr: HonorConnectManager,
        private val mLocalNetManager: LocalNetConnectManager,
        private val mTransferMgr: TransferJobManager,
        private val serverMode: Boolean
) {
    private val logTag = "[BiLink]|[Reconnect]"
    /**
     * This counter rises when a device retry starts and again on each delayed check. The check's
     * limit therefore counts the checks as well as the retries.
     */
    private val deviceReconnectCount = AtomicInteger(0)
    /**
     * Set from the start of a device retry until its callback or a skip path clears it. While it
     * is set in RECONNECTING_DEVICE, further device disconnects are intercepted and nothing else
     * is done.
     */
    private var deviceReconnecting = false

    private var socketReconnecting = false
    private val socketReconnectCount = AtomicInteger(0)
    /**
     * The value -1 means no P2P info refresh has happened yet, so the first intercepted protocol 1
     * socket drop refreshes.
     */
    private var lastSocketReconnectTime = -1L

    /**
     * The pool has a single thread, so retries and checks run one at a time.
     */
    private val scheduler: ScheduledExecutorService = ThreadPools.newScheduledPool(1)
    /**
     * Non-null while a device check is waiting to run. It keeps a second check from being
     * scheduled alongside it.
     */
    private var pendingDeviceCheck: ScheduledFuture<*>? = null

    /**
     * @return true if the event is intercept by the ReconnectManager.
     */
    fun onDeviceConnected(device: BiLinkDevice?): Boolean {
        // Acts only in RECONNECTING_DEVICE with a known device. Every path returns false, so the
        // caller always goes on to handle the connect itself.
        val curStage = BiLinkCore.getInstance().getStage()
        val curDevice = DeviceManager.connectedDevice
        BiLinkLog.debugf(logTag, "[ReconnectManager]|[onDeviceConnected]: %s", curStage)
        if (curStage != BiLinkStage.RECONNECTING_DEVICE) {
            return false
        }
        if (curDevice == null) {
            return false
        }

        // A client needs hostAddress for protocols 1 and 2, and localAddress for protocol 3,
        // before it asks for a socket reconnect. The server skips these checks.
        if (!serverMode) {
            if (curDevice.usedProtocol == 1 || curDevice.usedProtocol == 2) {
                if (curDevice.hostAddress.isNullOrEmpty()) {
                    return false
                }
            }
            if (curDevice.usedProtocol == 3) {
                if (curDevice.localAddress.isNullOrEmpty()) {
                    return false
                }
            }
        }
        EventBus.getInstance().publish(ReconnectSocketEventSource())
        return false
    }

    /**
     * @return true if the event is intercept by the ReconnectManager.
     */
    fun onDeviceDisconnect(reason: Int, reasonMsg: String?): Boolean {
        // A disconnect that arrives while a device retry is in flight is swallowed, and no second
        // retry starts.
        if (BiLinkCore.getInstance().getStage() == BiLinkStage.RECONNECTING_DEVICE && deviceReconnecting) {
            BiLinkLog.debug(logTag, "[ReconnectManager]|[onDeviceDisconnect]: In device reconnecting, intercept but no action.")
            return true
        }
        // Only this reason is retried. Any other reason returns false, so the caller handles it as
        // a final disconnect.
        if (reason == BiLinkErrorCode.ERR_DISCONNECT_BY_SYSTEM_UNKNOWN_REASON) {
            // Example: with a limit of 3 and no checks in between, the first three such drops
            // start retries (count 1, 2, 3). The fourth logs and returns false.
            if (deviceReconnectCount.get() < deviceReconnectTimes) {
                deviceReconnecting = true
                deviceReconnectCount.incrementAndGet()

                BiLinkLog.debugf(logTag, "[ReconnectManager]|[onDeviceDisconnect]: Reconnect device in times: %s", deviceReconnectCount)
                if (serverMode) {
                    // The server only rediscovers peers. The flag is cleared when discovery calls
                    // back with ready or with a failure.
                    val wifiCallback = UndefinedRequest()
                            .setRequestListener { request: ActiveRequest -> onServerDeviceReady(reason, reasonMsg, request) }
                            .setCallback { errorCode: Int, errorMsg: String -> onServerDeviceFail(reason, reasonMsg, errorCode, errorMsg) }
                    mWifiP2pManager.prepare(UndefinedRequest())
                    mWifiP2pManager.startDiscoveryDelay(wifiCallback, 0)
                } else {
                    // Client 端延时发起重连。
                    scheduler.schedule({
                        reconnectDeviceInClient(reason, reasonMsg)
                    }, deviceReconnectGapTime, TimeUnit.SECONDS)
                }

                // Published on both sides as soon as the retry is set up, before it has run.
                EventBus.getInstance().publish(ReconnectDeviceEvent())

                return true
            } else {
                BiLinkLog.debug(logTag, "[ReconnectManager]|[onDeviceDisconnect]: Try reconnect overtimes!")
            }
        }
        return false
    }

    /**
     * The request argument is not used. Ready here means only that discovery reported, so the link
     * is confirmed later by the delayed check.
     */
    private fun onServerDeviceReady(reason: Int, reasonMsg: String?, callback: ActiveRequest) {
        BiLinkLog.debug(logTag, "[ReconnectManager]|[reconnectDeviceInServer]: Device is ready to reconnect!")
        deviceReconnecting = false
        // 延时一段时间检查是否已重新连接成功，若失败则递归调用以继续尝试重连，反之终止尝试。
        checkDeviceReconnectActually(reason, reasonMsg)
    }

    /**
     * Gives up at once. The original disconnect reason, not the discovery error, goes to
     * ConnectManager.
     */
    private fun onServerDeviceFail(reason: Int, reasonMsg: String?, errorCode: Int, errorMsg: String) {
        deviceReconnecting = false
        mConnectMgr.onDisconnected(reason, reasonMsg)
    }

    /**
     * Polls every deviceReconnectGapTime seconds. Example: with a limit of 3 and the count at 1
     * after the retry started, the checks raise it to 2, 3 and 4. At 4 it exceeds the limit and
     * onDisconnected fires, so at most three checks run.
     */
    private fun checkDeviceReconnectActually(reason: Int, reasonMsg: String?) {
        BiLinkLog.debugf(logTag, "[ReconnectManager]|[checkDeviceReconnectActually]: %s", pendingDeviceCheck)
        // If a check is already pending this does nothing, so repeated success callbacks do not
        // stack checks.
        if (pendingDeviceCheck != null) {
            return
        }
        pendingDeviceCheck = scheduler.schedule({
            // Cleared first so that the recursive call below can schedule the next check.
            pendingDeviceCheck = null
            deviceReconnectCount.incrementAndGet()
            // Relies on the BiLinkStage ordering: any stage after RECONNECTING_DEVICE counts as
            // reconnected.
            if (BiLinkCore.getInstance().getStage() > BiLinkStage.RECONNECTING_DEVICE) {
                // 此时连接上，不需要重试了
                deviceReconnectCount.set(0)
                return@schedule
            }

            if (deviceReconnectCount.get() > deviceReconnectTimes) {
                BiLinkLog.debug(logTag, "[ReconnectManager]|[checkDeviceReconnectActually]: Try reconnect overtimes!")
                mConnectMgr.onDisconnected(reason, reasonMsg)
            } else {
                checkDeviceReconnectActually(reason, reasonMsg)
            }
        }, deviceReconnectGapTime, TimeUnit.SECONDS)
    }

    /**
     * Runs on the scheduler thread. It skips the retry when no device is known or its status is 3
     * or higher, and clears the flag so a later disconnect can retry.
     */
    private fun reconnectDeviceInClient(reason: Int, reasonMsg: String?) {
        val device = DeviceManager.connectedDevice
        BiLinkLog.debugf(logTag, "[ReconnectManager]|[reconnectDeviceInClient]: %s", device)
        if (device == null) {
            BiLinkLog.debug(logTag, "[ReconnectManager]|[reconnectDeviceInClient]: CurOptDevice is null. skip reconnect task.")
            deviceReconnecting = false
            return
        }

        if (device.status >= 3) {
            BiLinkLog.debug(logTag, "[ReconnectManager]|[reconnectDeviceInClient]: CurOptDevice is already connected. skip reconnect task.")
            deviceReconnecting = false
            return
        }

        val preCallback = UndefinedRequest()
                .setRequestListener { _: ActiveRequest -> }
                .setCallback { _: Int, _: String -> }
        // P2P is prepared and discovery started with empty callbacks before the connect, whatever
        // protocol the device uses.
        mWifiP2pManager.prepare(preCallback)
        mWifiP2pManager.startDiscoveryDelay(UndefinedRequest(), 0)

        val connectCallback = UndefinedRequest()
                .setRequestListener { request: ActiveRequest -> onReconnectDeviceSuccess(reason, reasonMsg, request) }
                .setCallback { errorCode: Int, errorMsg: String -> onReconnectDeviceFail(reason, reasonMsg, errorCode, errorMsg) }

        // Protocols -1, 0 and 1 connect over Wi-Fi P2P, 3 over the local network and 2 through
        // connectViaHonor. Any other value clears the flag without trying to connect.
        when (device.usedProtocol) {
            -1, 0, 1 -> {
                mWifiP2pManager.connect(device, connectCallback)
            }
            3 -> {
                mLocalNetManager.connect(device, connectCallback)
            }
            2 -> {
                mThirdConnectMgr.connectViaHonor(device, connectCallback)
            }
            else -> deviceReconnecting = false
        }
    }

    /**
     * Same as the server path: clear the flag, then confirm the link by polling the stage.
     */
    private fun onReconnectDeviceSuccess(reason: Int, reasonMsg: String?, callback: ActiveRequest) {
        BiLinkLog.debug(logTag, "[ReconnectManager]|[reconnectDeviceInClient]: Reconnect Success!")
        deviceReconnecting = false
        checkDeviceReconnectActually(reason, reasonMsg)
    }

    /**
     * A failed connect is final for this disconnect, and ConnectManager receives the original
     * reason.
     */
    private fun onReconnectDeviceFail(reason: Int, reasonMsg: String?, errorCode: Int, errorMsg: String) {
        deviceReconnecting = false
        mConnectMgr.onDisconnected(reason, reasonMsg)
    }

    /**
     * @return true if the event is intercept by the ReconnectManager.
     */
    fun onSocketDisconnect(reason: Int, msg: String): Boolean {
        // Stages before RECONNECTING_DEVICE are not retried. During RECONNECTING_DEVICE the socket
        // drop is swallowed, because the device retry covers it.
        val curStage = BiLinkCore.getInstance().getStage()
        if (curStage < BiLinkStage.RECONNECTING_DEVICE) {
            BiLinkLog.debug(logTag, "[ReconnectManager]|[onSocketDisconnect]: The stage is not need to reconnect.")
            return false
        }
        if (curStage == BiLinkStage.RECONNECTING_DEVICE) {
            BiLinkLog.debug(logTag, "[ReconnectManager]|[onSocketDisconnect]: Device is disconnect too, wait Device Reconnect!")
            return true
        }
        if (curStage == BiLinkStage.RECONNECTING_SOCKET && socketReconnecting) {
            BiLinkLog.debug(logTag, "[ReconnectManager]|[onSocketDisconnect]: In socket reconnecting, intercept but no action.")
            return true
        }

        // This runs before the reason is looked at. Once the limit is reached, every socket drop
        // goes back to the caller until onSocketConnect resets the count.
        if (socketReconnectCount.get() >= socketReconnectTimes) {
            BiLinkLog.debug(logTag, "[ReconnectManager]|[onSocketDisconnect]: reconnect overtime!")
            return false
        }
        var isIntercept = false
        // Client-side reasons restart the command client. Server-side reasons wait, then report
        // failure unless a transfer is running. Any other reason is not intercepted.
        if (reason == BiLinkErrorCode.ERR_DISCONNECT_SOCKET || reason == BiLinkErrorCode.ERR_SOCKET_CONNECT_FAIL) {
            // 客户端可重连
            isIntercept = reconnectSocketInClient()
        } else if (reason == BiLinkErrorCode.ERR_SOCKET_CMD_SERVER_START_FAIL || reason == BiLinkErrorCode.ERR_SOCKET_LOST_CLIENT) {
            isIntercept = true

            scheduleSocketReconnect(reason, msg)

            // 主动尝试进行重连
            EventBus.getInstance().publish(ReconnectSocketEventSource())
        }
        val curDevice = DeviceManager.connectedDevice
        // For protocol 1, an intercepted drop also refreshes the P2P connection info, at most once
        // per window of limit times gap. Example: 3 retries 5 seconds apart give 15000 ms, so a
        // drop within 15 s of the last refresh skips it.
        if (curDevice != null && curDevice.usedProtocol == 1 && isIntercept) {
            val disconnectTime = TimeUnit.SECONDS.toMillis(socketReconnectTimes * socketReconnectGapTime)
            if (System.currentTimeMillis() - lastSocketReconnectTime >= disconnectTime) {
                lastSocketReconnectTime = System.currentTimeMillis()
                mWifiP2pManager.refreshConnectedInfo()
            }
        }
        return isIntercept
    }

    /**
     * Returns true when the drop is intercepted. Status 0 waits for the device retry, and status 3
     * or 5 schedules a command-client restart. No device or any other status returns false.
     */
    private fun reconnectSocketInClient(): Boolean {
        val device = DeviceManager.connectedDevice
        BiLinkLog.debug(logTag, "[ReconnectManager]|[reconnectSocketInClient]: $device")

        if (device == null) {
            return false
        }
        when (device.status) {
            0 -> {
                BiLinkLog.debug(logTag, "[ReconnectManager]|[reconnectSocketInClient]: Device is disconnect too, wait Device Reconnect!")
                return true
            }
            3, 5 -> {
                socketReconnecting = true
                // 主动尝试进行重连
                EventBus.getInstance().publish(ReconnectSocketEventSource())

                // The address is chosen now, so the delayed task uses the address as it was at the
                // drop. Protocol 3 uses localAddress and the others use hostAddress.
                val host =
                        if (device.usedProtocol == 3) {
                            device.localAddress
                        } else {
                            device.hostAddress
                        }
                // After socketReconnectGapTime seconds the command client connects to the host again
                // and the flag is cleared, so the next disconnect can retry.
                scheduler.schedule({
                    reconnectSocketWith(host)
                }, socketReconnectGapTime, TimeUnit.SECONDS)

                return true
            }
            else -> {}
        }
        return false
    }

    /**
     * The flag is set at once, so further drops in RECONNECTING_SOCKET are swallowed until the
     * delayed task clears it.
     */
    private fun scheduleSocketReconnect(reason: Int, reasonMsg: String) {
        socketReconnecting = true
        scheduler.schedule({
            reconnectSocketInServer(reason, reasonMsg)
        }, socketReconnectGapTime, TimeUnit.SECONDS)
    }

    /**
     * Counts one attempt and clears the flag. If the transfer manager is not running by then, the
     * original reason is reported as a failure; otherwise nothing more happens here.
     */
    private fun reconnectSocketInServer(reason: Int, reasonMsg: String) {
        BiLinkLog.debug(logTag, "[ReconnectManager]|[reconnectSocketInServer]")
        socketReconnectCount.incrementAndGet()

        socketReconnecting = false
        if (!mTransferMgr.isRunning()) {
            mConnectMgr.onFailure(reason, reasonMsg)
        }
    }

    /**
     * Counts the attempt before starting the command client, then clears the flag so the next drop
     * can retry.
     */
    private fun reconnectSocketWith(host: String?) {
        socketReconnectCount.incrementAndGet()
        mTransferMgr.startCmdClient(host)
        socketReconnecting = false
    }

    /**
     * Acts only in RECONNECTING_SOCKET. It resets both counters, announces success for the current
     * device and clears pending transfer jobs. It returns false even then, so the caller still
     * handles the connect.
     */
    fun onSocketConnect(): Boolean {
        if (BiLinkCore.getInstance().getStage() != BiLinkStage.RECONNECTING_SOCKET) {
            return false
        }
        BiLinkLog.debug(logTag, "[ReconnectManager]|[onSocketConnect]: Reconnect Success!")
        deviceReconnectCount.set(0)
        socketReconnectCount.set(0)
        EventBus.getInstance().publish(ConnectSuccessEvent(DeviceManager.connectedDevice))
        mTransferMgr.clearJobs()
        return false
    }

    /**
     * Cancels pending retries and checks. Later schedule calls on this instance are rejected, so
     * it cannot be reused after this.
     */
    fun shutdown() {
        scheduler.shutdownNow()
    }

    /**
     * Limits are read from BiLinkConfig on each access, so a change applies to the next check.
     */
    private val deviceReconnectTimes: Int
        get() = BiLinkConfig.getDeviceReconnectTimes()
    private val socketReconnectTimes: Int
        get() = BiLinkConfig.getSocketReconnectTimes()
    private val deviceReconnectGapTime: Long
        get() = BiLinkConfig.getDeviceReconnectGapSeconds().toLong()
    private val socketReconnectGapTime: Long
        get() = BiLinkConfig.getSocketReconnectGapSeconds().toLong()
}
