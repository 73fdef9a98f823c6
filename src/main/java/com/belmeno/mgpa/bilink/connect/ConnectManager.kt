/*
 * Runs peer discovery, connection and socket-loss handling across three backends: a Wi‑Fi P2P
 * wrapper, an Honor-named manager that shares that wrapper, and a local-network manager. Outcomes
 * are published as events on EventBus. start must run first. It reads the role from
 * BiLinkGameManager.initInfo, starts the connect thread, prepares each backend and builds the
 * handler chain and ReconnectManager. Later calls dereference these with !!, so they throw if
 * start has not run. Disconnect, connect and socket callbacks are offered to ReconnectManager
 * first and stop early when it reports them handled.
 */
package com.belmeno.mgpa.bilink.connect

import android.os.HandlerThread
import android.text.TextUtils
import com.belmeno.mgpa.bilink.BiLinkDevice
import com.belmeno.mgpa.bilink.BiLinkErrorCode
import com.belmeno.mgpa.bilink.BiLinkStage
import com.belmeno.mgpa.bilink.base.BiLinkConfig
import com.belmeno.mgpa.bilink.base.BiLinkCore
import com.belmeno.mgpa.bilink.base.BiLinkExecutors
import com.belmeno.mgpa.bilink.base.BiLinkReporter
import com.belmeno.mgpa.bilink.base.TransferJobManager
import com.belmeno.mgpa.bilink.base.ActiveRequest
import com.belmeno.mgpa.bilink.base.ConnectFailEvent
import com.belmeno.mgpa.bilink.base.ConnectHandlerChain
import com.belmeno.mgpa.bilink.base.ConnectSuccessEvent
import com.belmeno.mgpa.bilink.base.DeviceConnectListener
import com.belmeno.mgpa.bilink.base.DeviceManager
import com.belmeno.mgpa.bilink.base.DisconnectEvent
import com.belmeno.mgpa.bilink.base.ErrorCode
import com.belmeno.mgpa.bilink.base.EventBus
import com.belmeno.mgpa.bilink.base.FeatureFlags
import com.belmeno.mgpa.bilink.base.OnDevicesListener
import com.belmeno.mgpa.bilink.base.HonorConnectHandler
import com.belmeno.mgpa.bilink.base.HonorConnectManager
import com.belmeno.mgpa.bilink.base.LocalNetConnectHandler
import com.belmeno.mgpa.bilink.base.PeersAvailableEvent
import com.belmeno.mgpa.bilink.base.PrepareEvent
import com.belmeno.mgpa.bilink.base.ReconnectManager
import com.belmeno.mgpa.bilink.base.ResultCallback
import com.belmeno.mgpa.bilink.base.SelfDeviceInfoMessage
import com.belmeno.mgpa.bilink.base.StartConnectEventSource
import com.belmeno.mgpa.bilink.base.StartDiscoveryEvent
import com.belmeno.mgpa.bilink.base.StopDiscoveryEvent
import com.belmeno.mgpa.bilink.base.ThreadExceptionHandler
import com.belmeno.mgpa.bilink.base.TransferChannelCallback
import com.belmeno.mgpa.bilink.base.TransferErrorEvent
import com.belmeno.mgpa.bilink.base.UndefinedRequest
import com.belmeno.mgpa.bilink.base.WifiP2pConnectHandler
import com.belmeno.mgpa.bilink.base.WifiP2pManagerWrapper
import com.belmeno.mgpa.bilink.base.LocalNetConnectManager
import com.belmeno.mgpa.bilink.game.BiLinkGameManager
import com.belmeno.mgpa.bilink.transfer.status.FileTransferJobStatus
import com.belmeno.mgpa.bilink.util.BiLinkLog
import com.belmeno.mgpa.toolkit.util.DeviceUtil
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Serves as the connect listener for all three backends, the device-list listener for each, and
 * the TransferChannelCallback of the TransferJobManager passed to start.
 */
class ConnectManager : DeviceConnectListener, OnDevicesListener, TransferChannelCallback {
    /**
     * Set only by startDiscover. Value 1 selects a fixed 60 s connectTimeout and a doubled
     * timeoutBase; the same value is passed to the P2P and local-net discovery calls.
     */
    private var connectMode = 0
    private val lock = Object()
    /**
     * The three lazy managers read isHost on first access. If release runs before start, they are
     * built with isHost still false.
     */
    private val bleWifiP2pManager: WifiP2pManagerWrapper by lazy {
        WifiP2pManagerWrapper(isHost)
    }
    private val thirdConnectManager: HonorConnectManager by lazy {
        // Built on the same bleWifiP2pManager instance, so both managers act on one underlying P2P
        // wrapper.
        HonorConnectManager(bleWifiP2pManager, isHost)
    }
    private val localNetConnectManager: LocalNetConnectManager by lazy {
        LocalNetConnectManager(isHost)
    }
    private var transferManager: TransferJobManager? = null
    private var isHost = false
    private var connectThread: HandlerThread? = null
    private var reconnectManager: ReconnectManager? = null
    private var connectChain: ConnectHandlerChain? = null
    /**
     * Set to 3 by startDiscover, one slot per backend. The first success sets it to 0 and each
     * failure lowers it by one; once it is 0, onDiscoverResult only reports and logs.
     */
    private val pendingDiscoverCount = AtomicInteger(0)
    /**
     * Each connect increments this and its scheduled timeout keeps the value it saw, so a timeout
     * armed by an earlier attempt does nothing after a newer connect.
     */
    private val connectAttempt = AtomicInteger(0)

    /**
     * Order sets fallback priority: Honor first, then Wi‑Fi P2P, then local net, with
     * onConnectFailed moving to the next handler. connectTimeout and timeoutBase are read once
     * here, during start, so later changes to connectMode or overtimeCount reach only the overall
     * timer in connect, not these handlers.
     */
    private fun createConnectChain(): ConnectHandlerChain {
        val chain = ConnectHandlerChain()
        // 步骤1: 荣耀协议
        chain.addHandler(HonorConnectHandler(thirdConnectManager))
        // 步骤2: WiFi P2P协议
        chain.addHandler(WifiP2pConnectHandler(bleWifiP2pManager, connectTimeout))
        // 步骤3: 内网协议
        chain.addHandler(LocalNetConnectHandler(localNetConnectManager, timeoutBase))
        return chain
    }

    /**
     * Runs only on the host: at start, and again in onFailure to restore listeners that
     * clearCallbacks removed.
     */
    private fun registerListeners() {
        bleWifiP2pManager.setOnDeviceConnectListener(this)
        localNetConnectManager.setOnDeviceConnectListener(this)
        thirdConnectManager.setOnDeviceConnectListener(this)
    }

    /**
     * Index into the configured overtime list. It grows by one for each connect timeout and is
     * reset to 0 by release.
     */
    private var overtimeCount = 0

    /**
     * Called after the first successful discovery start. The callback stamps the uuid from
     * initInfo and, when the name is null or empty, uses "manufacturer-model" as the name. It
     * stores the device and publishes a deep copy. With any of the three flags on, only P2P is
     * asked. Otherwise both Honor and local net are asked, so the callback can run twice and the
     * later call sets the self device.
     */
    private fun bindDiscoverCallbacks() {
        val callback = ResultCallback {
            val device: BiLinkDevice? = it?.device
            if (device != null) {
                val initInfo = BiLinkGameManager.initInfo
                device.uuid = initInfo?.uuid
                val deviceName = device.name
                if (deviceName == null || deviceName.isEmpty()) {
                    device.name = DeviceUtil.getProductManufacture() + "-" +
                            DeviceUtil.getProductModel()
                }
                DeviceManager.setSelfDeviceInfo(device)
                EventBus.getInstance()
                    .publish(SelfDeviceInfoMessage(DeviceManager.selfDevice?.deepCopy()))
            }
        }
        if (FeatureFlags.INSTANCE.isFlagTwoEnabled() || FeatureFlags.INSTANCE.isFlagFourEnabled()
            || FeatureFlags.INSTANCE.isFlagOneEnabled()
        ) {
            bleWifiP2pManager.getSelfInfo(callback)
        } else {
            thirdConnectManager.requestSelfInfo(callback)
            localNetConnectManager.getSelfInfo(callback)
        }
    }

    /**
     * Mode 1 always gives 60000 ms. Otherwise a null or empty list gives 20000 ms, and
     * overtimeCount is clamped to the list. Example: list [10000, 15000, 30000] gives 15000 at
     * count 1 and 30000 at count 5. A negative count reads the first entry.
     */
    val connectTimeout: Long
        get() {
            if (connectMode == 1) {
                return (60 * 1000).toLong()
            }
            val overtime = BiLinkConfig.getConnectOverTimeList()
            if (overtime == null || overtime.isEmpty()) {
                return (20 * 1000).toLong()
            } else {
                if (overtimeCount < 0) {
                    return overtime[0]!!
                }
                return if (overtimeCount >= overtime.size) {
                    overtime[overtime.size - 1]!!
                } else {
                    overtime[overtimeCount]!!
                }
            }
        }

    /**
     * Local-net timeout from config, doubled in mode 1. Example: a config of 5000 gives 10000 in
     * mode 1.
     */
    val timeoutBase: Long
        get() = if (connectMode == 1) {
            BiLinkConfig.getLocalnetConnectOverTime() * 2
        } else {
            BiLinkConfig.getLocalnetConnectOverTime()
        }

    /**
     * Detaches this object from the transfer manager, releases all three backends and the
     * reconnect manager, then ends the connect thread; quitSafely lets messages already due finish
     * first. connectChain and reconnectManager are left assigned.
     */
    fun release() {
        BiLinkLog.debug(TAG, "[ConnectManager]: start release.")
        if (transferManager != null) transferManager!!.setListener(null)
        bleWifiP2pManager.release()
        localNetConnectManager.release()
        transferManager = null
        overtimeCount = 0
        reconnectManager?.shutdown()
        thirdConnectManager.release()
        connectThread?.quitSafely()
        connectThread = null
    }

    /**
     * Returns with nothing set up when initInfo is null. Role 0 makes this device the host.
     */
    fun start(manager: TransferJobManager?) {
        // 获取游戏初始化消息信息
        val message = BiLinkGameManager.initInfo ?: return
        isHost = message.role == 0

        // The thread is started before bleWifiP2pManager.init, because its looper exists only
        // after start.
        connectThread = HandlerThread("bilink-connect")
        connectThread!!.uncaughtExceptionHandler = ThreadExceptionHandler.create()
        connectThread!!.start()

        transferManager = manager
        transferManager?.setListener(this)

        //创建通道
        bleWifiP2pManager.initChannel()
        bleWifiP2pManager.init(connectThread!!.looper)
        bleWifiP2pManager.setOnDevicesListener(this)
        // wifi p2p协议
        val request = UndefinedRequest().setRequestListener {
            notifyConnectResult(0, type = 0)
        }.setCallback { errorCode, message ->
            notifyConnectResult(
                errorCode, message,
                0
            )
        }
        bleWifiP2pManager.prepare(request)

        // honor协议
        thirdConnectManager.initDelegate()
        thirdConnectManager.setOnDevicesListener(this)
        // Same pattern as the P2P request, with prepare type 2.
        val requestHonor = UndefinedRequest().setRequestListener {
            notifyConnectResult(0, type = 2)
        }.setCallback { errorCode, message ->
            notifyConnectResult(
                errorCode, message,
                2
            )
        }
        thirdConnectManager.prepareRequest(requestHonor)

        // 内网协议
        localNetConnectManager.initConnector()
        localNetConnectManager.setOnDevicesListener(this)
        // Same pattern, with prepare type 3.
        val requestLocalNet = UndefinedRequest().setRequestListener {
            notifyConnectResult(0, type = 3)
        }.setCallback { errorCode, message ->
            notifyConnectResult(
                errorCode,
                message,
                3
            )
        }
        localNetConnectManager.prepare(requestLocalNet)

        // 创建协议链
        connectChain = createConnectChain()

        // On a client, start itself registers none of the three connect listeners.
        if (isHost) registerListeners()
        // manager must be non-null by here; otherwise transferManager!! throws after the thread
        // and backends are already running.
        reconnectManager =
            ReconnectManager(this, bleWifiP2pManager, thirdConnectManager, localNetConnectManager,
                transferManager!!, isHost)
    }

    fun cancelDiscover() {
        BiLinkLog.debug(TAG, "[cancelDiscover]: ")
        // Before init there is nothing to cancel, so it only logs.
        if (BiLinkCore.getInstance().stage == BiLinkStage.NOP) {
            BiLinkLog.error(TAG, "[cancelConnect]: BiLink do not init successfully!")
            return
        }

        // One request object is shared by all three backends, so postUserCancel may publish a
        // StopDiscoveryEvent once per backend that completes it.
        val request =
            UndefinedRequest().setRequestListener { postUserCancel(it) }
        thirdConnectManager.cancelDiscovery(request)
        bleWifiP2pManager.cancelDiscovery(request)
        localNetConnectManager.cancelDiscovery(request)
    }

    /**
     * Total timer = connectTimeout + timeoutBase + 1000. Example: mode 0, list [20000], local-net
     * 5000 gives 26000 ms; mode 1 with local-net 5000 gives 60000 + 10000 + 1000 = 71000 ms.
     */
    fun connect(bilinkDevice: BiLinkDevice) {
        val timeout = connectTimeout + timeoutBase + 1000
        val attempt = connectAttempt.incrementAndGet()
        EventBus.getInstance().publish(StartConnectEventSource(bilinkDevice))
        // Records the peer with status 2 before the first handler runs.
        DeviceManager.updateConnectedDevice(bilinkDevice, 2)
        // The chain is reset so every attempt starts again at the Honor handler.
        connectChain!!.reset()

        BiLinkLog.debug(
            TAG,
            "[connect]: start connect " + bilinkDevice + " in overtime: " + timeout
        )
        connectChain!!.connectNext(bilinkDevice, this)

        // The timer acts only for the latest attempt. If the stage is still CONNECTING, it reports
        // ERR_TIMEOUT through onDisconnected, which ReconnectManager may intercept. It then raises
        // overtimeCount so the next connect reads the next list entry.
        BiLinkExecutors.getInstance().getScheduler().schedule(Runnable {
            if (attempt != connectAttempt.get()) return@Runnable
            if (BiLinkCore.getInstance().stage == BiLinkStage.CONNECTING) {
                BiLinkLog.error(TAG, "Connect over time. all connect sucessor failed!")
                onDisconnected(
                    BiLinkErrorCode.ERR_TIMEOUT,
                    "connect timeout."
                )
                overtimeCount++
            } else if (BiLinkCore.getInstance().stage == BiLinkStage.CONNECTED) {
                BiLinkLog.error(TAG, "already Connected!")
            }
        }, timeout, TimeUnit.MILLISECONDS)
    }

    /**
     * Holds lock so that calls from onDisconnected and onFailure do not interleave their events.
     * Does nothing when there is no transfer manager or no job list.
     */
    private fun notifyTransferJobs(errorCode: Int, message: String?) {
        synchronized(lock) {
            val manager = transferManager ?: return
            val infos = manager.getJobIds()
            BiLinkLog.debug(
                TAG,
                "[processTransferMgr]: " + infos
            )
            if (infos == null) return
            val list = infos as ArrayList<FileTransferJobStatus>
            for (info in list) {
                // 传输中、就绪或状态为3的任务需要通知错误
                if (info.transferStatus == 1
                    || info.transferStatus == 0
                    || info.transferStatus == 3
                ) {
                    val event =
                        TransferErrorEvent(errorCode, message)
                    event.tag = info.transferJob.jobId
                    EventBus.getInstance().publish(event)
                }
            }
        }
    }

    /**
     * Only stops transfers. The handler chain and the pending timeout in connect are left as they
     * are.
     */
    fun cancelConnect() {
        if (BiLinkCore.getInstance().stage == BiLinkStage.NOP) {
            BiLinkLog.error(
                TAG,
                "[cancelConnect]: BiLink do not init successfully!"
            )
            return
        }

        if (transferManager != null) {
            transferManager!!.stopTransfer()
        }
    }

    /**
     * Despite the name, sends a disconnect to the Honor and P2P managers only, not local net,
     * using one shared request with 3 retries. The callback ignores its own code and message and
     * passes the caller's errorCode and message to onDisconnected.
     */
    private fun notifyDiscoverFail(errorCode: Int, message: String) {
        val request = UndefinedRequest()
            .setRequestListener { ignoreResult(it) }
            .setCallback { code, msg -> onDisconnected(errorCode, message) }
            .setRetryCount(3) as UndefinedRequest
        thirdConnectManager.disconnect(request, errorCode, message)
        bleWifiP2pManager.disconnect(request, errorCode, message)
    }

    /**
     * The connected device is read before ReconnectManager is consulted. When it intercepts, no
     * jobs are notified and the device is kept.
     */
    override fun onDisconnected(errorCode: Int, message: String?) {
        BiLinkLog.debugf(
            TAG,
            "[onDeviceDisconnect] code: %d msg: %s", errorCode, message
        )
        val device = DeviceManager.connectedDevice

        if (reconnectManager!!.onDeviceDisconnect(errorCode, message)) {
            // 已经拦截处理了
            BiLinkLog.debug(
                TAG,
                "[onDeviceDisconnect]: reconnectManager intercept device disconnect event."
            )
            return
        }

        // Transfer jobs are told of the error even when no device is recorded. The DisconnectEvent
        // and the clearing of the device happen only when one is recorded.
        notifyTransferJobs(errorCode, message)
        if (device != null) {
            device.status = 0
            EventBus.getInstance().publish(
                DisconnectEvent(device, errorCode, message)
            )
            DeviceManager.updateConnectedDevice(
                null,
                -1
            )
        }
    }

    /**
     * Restarts P2P and local-net discovery with bare requests and mode 0. Honor is not restarted,
     * and results do not pass through onDiscoverResult, so pendingDiscoverCount is unchanged.
     */
    fun resetDiscoverRequests() {
        bleWifiP2pManager.startDiscoveryDelay(
            UndefinedRequest(),
            0
        )
        localNetConnectManager.startDiscovery(
            UndefinedRequest(),
            0
        )
    }

    // 只保留当前所用协议的连接回调：1 wifiP2P，3 内网，2 荣耀
    private fun clearCallbacks(protocol: Int) {
        // Example: protocol 3 clears the P2P and Honor listeners and keeps the local-net one.
        // Wi‑Fi P2P counts as 1 here, unlike its prepare type 0.
        if (protocol != 1) {
            bleWifiP2pManager.setOnDeviceConnectListener(null)
        }

        if (protocol != 3) {
            localNetConnectManager.setOnDeviceConnectListener(null)
        }

        if (protocol != 2) {
            thirdConnectManager.setOnDeviceConnectListener(null)
        }
    }

    /**
     * 将初始化结果通知出去
     *
     * @param errorCode 错误码
     * @param message   错误信息
     * @param type      接入协议类型
     * 0 wifiP2P协议 2 荣耀协议 3 内网协议
     */
    fun notifyConnectResult(errorCode: Int, message: String = "", type: Int) {
        // Success calls rely on the empty default message. The report goes out before the
        // PrepareEvent is published.
        BiLinkReporter.reportPrepare(errorCode, message, type)
        EventBus.getInstance().publish(PrepareEvent(errorCode, message, type))
    }

    fun startDiscover(mode: Int) {
        BiLinkLog.debug(TAG, "start discover")
        // Stored before the backends start, so connect timeouts use this mode from now on.
        connectMode = mode
        // Set before any backend starts, so a callback that arrives early counts against all three
        // slots.
        pendingDiscoverCount.set(3)
        // Each backend's request sends success as code 0 and errors with the backend's own code,
        // tagged 1 for P2P, 2 for Honor and 3 for local net, each allowing 3 retries.
        val wifiP2pDiscoverRequest = UndefinedRequest().setRequestListener {
            onDiscoverResult(
                0,
                type = 1
            )
        }
            .setCallback { errorCode, message ->
                onDiscoverResult(
                    errorCode,
                    message,
                    1
                )
            }
            .setRetryCount(3) as UndefinedRequest
        bleWifiP2pManager.startDiscoveryDelay(wifiP2pDiscoverRequest, mode)

        // 第三方协议协议搜索
        val thirdDiscoverRequest = UndefinedRequest().setRequestListener {
            onDiscoverResult(
                0,
                type = 2
            )
        }
            .setCallback { errorCode, message ->
                onDiscoverResult(
                    errorCode,
                    message,
                    2
                )
            }
            .setRetryCount(3) as UndefinedRequest
        thirdConnectManager.startDiscovery(thirdDiscoverRequest)

        // 内网协议搜索
        val localNetDiscoverRequest = UndefinedRequest().setRequestListener {
            onDiscoverResult(
                0,
                type = 3
            )
        }
            .setCallback { errorCode, message ->
                onDiscoverResult(
                    errorCode,
                    message,
                    3
                )
            }
            .setRetryCount(3) as UndefinedRequest
        localNetConnectManager.startDiscovery(localNetDiscoverRequest, mode)
    }

    /**
     * Ignores the completed request and always publishes a user-cancel StopDiscoveryEvent.
     */
    private fun postUserCancel(it: ActiveRequest?) {
        EventBus.getInstance().publish(
            StopDiscoveryEvent(
                true, BiLinkErrorCode.ERR_DISCONNECT_BY_USER_CANCEL,
                "User cancel."
            )
        )
    }

    /**
     * Used as the request listener in notifyDiscoverFail, so that request's success path does
     * nothing.
     */
    private fun ignoreResult(it: ActiveRequest?) {}

    override fun onConnectFailed(device: BiLinkDevice, code: Int, message: String?) {
        BiLinkLog.error(
            TAG,
            "[connect]: connect fail: " + code + " Msg: " + message +
                    " , protocol: " + device.usedProtocol
        )
        // While handlers remain, the same device is passed on to the next protocol and nothing is
        // published.
        if (connectChain!!.hasNext()) {
            connectChain!!.connectNext(device, this)
            return
        }

        // After the last handler fails, the device is cleared. The event carries
        // ErrorCode.messageOf(code), not the message received.
        DeviceManager.updateConnectedDevice(
            null,
            -1
        )
        EventBus.getInstance().publish(
            ConnectFailEvent(
                device, code,
                ErrorCode.messageOf(code)
            )
        )
    }

    override fun onConnected(device: BiLinkDevice?) {
        BiLinkLog.debug(
            TAG, "[onDeviceConnected]: "
                    + "USE Protocol:" + (device?.usedProtocol) + " Peer Device: " + device
        )
        if (device == null) return
        // A reconnect in progress takes the event, and the normal flow is skipped.
        if (reconnectManager!!.onDeviceConnected(device)) return

        DeviceManager.selfDevice?.usedProtocol = device.usedProtocol

        // The host only prunes listeners to the protocol in use and does not open a command
        // client.
        if (isHost) {
            clearCallbacks(device.usedProtocol)
            return
        }

        val current = DeviceManager.connectedDevice
        // A peer with the same wifiAddress that already has status 4 or higher is treated as a
        // duplicate callback and ignored.
        if (current != null && current.wifiAddress == device.wifiAddress
            && current.status >= 4
        ) {
            BiLinkLog.debugf(
                TAG,
                "[onDeviceConnected]: newDevice: %s is connecting socket. Ignore!",
                current.name
            )
            return
        }

        // Local net (3) uses localAddress; other protocols use hostAddress. A null or empty result
        // stops the flow with only a log.
        val address =
            if (device.usedProtocol == 3)
                device.localAddress
            else
                device.hostAddress
        if (TextUtils.isEmpty(address)) {
            BiLinkLog.error(
                TAG, "[onDeviceConnected]: HOST Address is empty!"
            )
            return
        }

        if (this.transferManager == null) {
            BiLinkLog.error(
                TAG,
                "[onDeviceConnected]: transferMgr is null!"
            )
            return
        }

        this.transferManager!!.startCmdClient(address)
    }

    override fun onFileListReady(devices: ArrayList<*>) {
        EventBus.getInstance().publish(
            PeersAvailableEvent(
                devices
            )
        )
    }

    /**
     * Runs on an executor because it may sleep. With no connected device, it asks P2P to refresh,
     * waits 1.5 s once and checks again; if there is still none, it returns without publishing. An
     * interrupt is logged and the check still runs.
     */
    override fun onComplete() {
        BiLinkLog.debug(TAG, "[onSocketConnect]: ")
        if (reconnectManager!!.onSocketConnect()) return

        BiLinkExecutors.getInstance().getExecutor().execute(Runnable {
            var current = DeviceManager.connectedDevice
            if (current == null) {
                bleWifiP2pManager.refreshConnectedInfo()
                try {
                    Thread.sleep(1500)
                } catch (e: InterruptedException) {
                    BiLinkLog.error(TAG, "[onSocketConnect]: $e")
                }
                current = DeviceManager.connectedDevice
                if (current == null) {
                    BiLinkLog.error(
                        TAG,
                        "[onSocketConnect]: current device is null."
                    )
                    return@Runnable
                }
            }
            // Status 5 marks the connection complete before ConnectSuccessEvent is published.
            DeviceManager.updateConnectedDevice(current, 5)
            EventBus.getInstance().publish(
                ConnectSuccessEvent(
                    DeviceManager.connectedDevice
                )
            )
        })
    }

    override fun onFailure(code: Int, message: String) {
        BiLinkLog.debugf(
            TAG,
            "[onSocketDisconnect] code: %d msg: %s", code, message
        )
        // When ReconnectManager handles the socket loss, no state is changed and nothing is
        // published.
        if (reconnectManager!!.onSocketDisconnect(code, message)) {
            // 已经拦截处理了
            BiLinkLog.debug(
                TAG,
                "[onSocketDisconnect]: reconnectManager intercept socket disconnect event."
            )
            return
        }
        // The device is cleared and marked status 0 only if one was recorded.
        val device = DeviceManager.connectedDevice
        if (device != null) {
            device.status = 0
            // The disconnect is sent to Honor and WiFi P2P with up to 3 retries. Its callback
            // reports -20005 through onDisconnected.
            notifyDiscoverFail(-20005, message)
            DeviceManager.updateConnectedDevice(
                null,
                -1
            )
        }
        notifyTransferJobs(code, message)
        // DisconnectEvent is posted even when no device was recorded, unlike in
        // onDisconnected.
        EventBus.getInstance().publish(
            DisconnectEvent(device, code, message)
        )
        //连接断开后再次监听
        if (isHost) registerListeners()
    }

    /**
     * Does nothing on a client. On the host, it creates or removes the P2P group, and the result
     * of that request is not observed.
     */
    fun setRequestsEnabled(enable: Boolean) {
        if (isHost) {
            if (enable) {
                bleWifiP2pManager.createGroup(UndefinedRequest())
            } else {
                bleWifiP2pManager.removeGroup(UndefinedRequest())
            }
        }
    }

    /**
     * 将发现设备的结果通知出去
     *
     * @param errorCode 错误码
     * @param message   错误信息
     * @param type      接入协议类型
     * 1 wifiP2P协议 2 荣耀协议 3 内网协议
     */
    fun onDiscoverResult(errorCode: Int, message: String = "", type: Int) {
        // Reporting and logging happen for every result, even after the pending count has reached
        // 0.
        BiLinkReporter.reportStartScan(
            errorCode,
            if (errorCode == 0) "" else ErrorCode.messageOf(errorCode),
            type
        )
        BiLinkLog.debugf(
            TAG,
            "[discoverResult] type: %d, errorCode: %d, message: %s", type, errorCode, message
        )
        if (pendingDiscoverCount.get() == 0) return

        if (errorCode == 0) {
            // getAndSet lets only one of several successes go on. The host links transfer
            // handlers, StartDiscoveryEvent is published, and self-info is fetched.
            if (pendingDiscoverCount.getAndSet(0) == 0) return
            if (isHost) transferManager?.linkHandlers()
            EventBus.getInstance().publish(StartDiscoveryEvent(errorCode, message, type))
            bindDiscoverCallbacks()
        } else {
            // 一种协议启动失败，继续尝试另外两种
            EventBus.getInstance().publish(
                StopDiscoveryEvent(
                    false, errorCode, ErrorCode.messageOf(
                        errorCode
                    )
                )
            )
            // Example: two failures take the count from 3 to 1, and a third result then either
            // succeeds or brings it to 0 with no StartDiscoveryEvent.
            pendingDiscoverCount.decrementAndGet()
        }
    }

    companion object {
        private const val TAG = "[BiLink]|[ConnectManger]"
    }
}
