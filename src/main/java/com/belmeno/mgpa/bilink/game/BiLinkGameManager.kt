/*
 * Receives link events from BiLinkCore, sorts them by event ordinal into discovery, connection and
 * transfer groups, and forwards each one on a background coroutine to the matching app listener.
 * init must run first: it creates the coroutine scope, decodes the enabled modes and attaches the
 * TransferJobManager, and until a scope exists every launch is skipped. Each handler reads the
 * core's stage before launching and uses it to drop duplicate or premature callbacks. release
 * cancels the scope and clears the listeners and state, and the shared released flag turns
 * onEvent, queued coroutines and notifyCurrentState into no-ops until init runs again.
 */
package com.belmeno.mgpa.bilink.game

import android.text.TextUtils
import com.belmeno.mgpa.bilink.BKTransferInfo
import com.belmeno.mgpa.bilink.BiLinkDevice
import com.belmeno.mgpa.bilink.BiLinkErrorCode
import com.belmeno.mgpa.bilink.BiLinkInitInfo
import com.belmeno.mgpa.bilink.BiLinkMessageResponse
import com.belmeno.mgpa.bilink.BiLinkTransferFileInfo
import com.belmeno.mgpa.bilink.BiLinkStage
import com.belmeno.mgpa.bilink.ConnectActionListener
import com.belmeno.mgpa.bilink.DiscoverActionListener
import com.belmeno.mgpa.bilink.MessageActionListener
import com.belmeno.mgpa.bilink.TransferActionListener
import com.belmeno.mgpa.bilink.base.ActionListenerProxy
import com.belmeno.mgpa.bilink.base.BiLinkCore
import com.belmeno.mgpa.bilink.base.BiLinkEventInfo
import com.belmeno.mgpa.bilink.base.BiLinkTransferJsonUtil
import com.belmeno.mgpa.bilink.base.ConnectFailEvent
import com.belmeno.mgpa.bilink.base.ConnectSuccessEvent
import com.belmeno.mgpa.bilink.base.DisconnectEvent
import com.belmeno.mgpa.bilink.base.EndVerifyEvent
import com.belmeno.mgpa.bilink.base.EventListener
import com.belmeno.mgpa.bilink.base.FeatureFlags
import com.belmeno.mgpa.bilink.base.FileCompleteState
import com.belmeno.mgpa.bilink.base.GameContentAckEvent
import com.belmeno.mgpa.bilink.base.GameContentMessageEvent
import com.belmeno.mgpa.bilink.base.GameContentTimeoutEvent
import com.belmeno.mgpa.bilink.base.PeersAvailableEvent
import com.belmeno.mgpa.bilink.base.ReceiveConfigEvent
import com.belmeno.mgpa.bilink.base.ScopedCoroutineExceptionHandler
import com.belmeno.mgpa.bilink.base.SelfDeviceInfoMessage
import com.belmeno.mgpa.bilink.base.StartConnectEventSource
import com.belmeno.mgpa.bilink.base.StartTransferJobEvent
import com.belmeno.mgpa.bilink.base.StopDiscoveryEvent
import com.belmeno.mgpa.bilink.base.TransferCancelEvent
import com.belmeno.mgpa.bilink.base.TransferContentEvent
import com.belmeno.mgpa.bilink.base.TransferErrorEvent
import com.belmeno.mgpa.bilink.base.TransferJobManager
import com.belmeno.mgpa.bilink.state.BiLinkEvent
import com.belmeno.mgpa.bilink.util.BiLinkLog
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * A single process-wide instance registered as an EventListener, so its listeners, scope and
 * counters are shared by every caller.
 */
object BiLinkGameManager : EventListener{

    /**
     * Set only by init and cleared by release, so it reads null before init and after release;
     * volatile so other threads see the latest value without taking the lock.
     */
    @Volatile
    var initInfo : BiLinkInitInfo ?= null
        private set
    /**
     * transfer job manager
     */
    @Volatile
    private var transferManager : TransferJobManager ?= null

    /**
     * coroutine scope
     */
    private var scope : CoroutineScope ?= null

    /**
     * game manager released
     */
    private val releasedFlag = AtomicBoolean(false)

    /**
     * Callback interface
     */
    @Volatile
    private var discoverListener: DiscoverActionListener ?= null
    /**
     * Each listener is volatile because handler coroutines on Dispatchers.Default read it while
     * setters and release write it under the object lock.
     */
    @Volatile
    private var connectListener: ConnectActionListener ?= null
    @Volatile
    private var transferListener: TransferActionListener ?= null
    @Volatile
    private var messageListener: MessageActionListener ?= null

    /**
     * Stores whatever the proxy factory returns for the given listener, so the null checks in the
     * handlers test that returned value rather than the argument passed in.
     */
    @Synchronized
    fun setDiscoverListener(listener: DiscoverActionListener?) {
        discoverListener = ActionListenerProxy.createDiscoverProxy(listener)
    }

    @Synchronized
    fun setConnectListener(listener: ConnectActionListener?) {
        connectListener = ActionListenerProxy.createConnectProxy(listener)
    }

    @Synchronized
    fun setTransferListener(listener: TransferActionListener?) {
        transferListener = ActionListenerProxy.createTransferProxy(listener)
    }

    @Synchronized
    fun setMessageListener(listener: MessageActionListener?) {
        messageListener = ActionListenerProxy.createMessageProxy(listener)
    }

    /**
     * list of flag, see [FeatureFlags]
     */
    private var enabledModes : MutableList<Int> = ArrayList()

    /**
     * 判断指定mode是否生效，开启全mode(1)时任意mode都有效
     */
    fun isModeEnabled(modeFlag : Int) : Boolean {
        // An exact match wins first, so a list of [4] enables only mode 4 and rejects mode 8.
        if (enabledModes.contains(modeFlag)) {
            return true
        }

        // The value 1 acts as a wildcard, so a list of [1] makes every query, for example
        // isModeEnabled(8), return true.
        if (enabledModes.contains(1)) {
            return true
        }

        return false
    }


    /**
     * Prefix passed to every BiLinkLog call in this object.
     */
    private var tag = "[BiLink]|[GameMgr]"

    /**
     * Counts recoveries from a reconnecting stage; init, release and a fresh connection success
     * set it back to 0.
     */
    private var reconnectCount = 0
    fun getReconnectCount() : Int {
        return reconnectCount
    }

    fun setReconnectCount(count : Int) {
        reconnectCount = count
    }

    /************************************** Event Dispatch Method ****************************************/
    private fun handleConnectStageEvent(info : BiLinkEventInfo) {
        // Checked before launching so no coroutine is created when nothing listens; the listener
        // is read again with ?. inside, so a release in between still drops the callback.
        if (connectListener == null) {
            return
        }

        // The stage that the event came in, read on the dispatching thread before launch (BiLinkCore
        // has taken the event already), so the checks below do not see the stage when the
        // coroutine runs.
        val nowStage = BiLinkCore.getInstance().previousStage
        // When scope is null (before init or after release) the event is silently dropped.
        scope?.launch {
            if (releasedFlag.get()) {
                return@launch
            }

            when(info.event){
                BiLinkEvent.DISCONNECT -> {
                    // Relies on BiLinkStage declaration order: any stage ordered before
                    // CONNECTING, such as discovery, means no connection existed, so the app never
                    // sees a disconnect it did not start.
                    if (nowStage.ordinal < BiLinkStage.CONNECTING.ordinal) { // 当前阶段早于CONNECTING时不下抛断连事件
                        BiLinkLog.error(tag, "[handleConnectStageEvent]: current stage: $nowStage Skip Disconnect Event")
                        return@launch
                    }

                    val disconnectEvent = info as DisconnectEvent
                    connectListener?.onConnectionError(disconnectEvent.device, disconnectEvent.code, disconnectEvent.msg)
                }
                BiLinkEvent.CONNECT_SUCCESS -> {
                    // A second success while already connected or transferring is swallowed, so
                    // onConnectionSuccess fires once per connection.
                    if (nowStage == BiLinkStage.CONNECTED || nowStage == BiLinkStage.TRANSFERING) {
                        BiLinkLog.debug(tag, "[handleConnectStageEvent]: Already Connected, Skip Connected Event")
                        return@launch
                    }

                    // A success arriving in a reconnecting stage is treated as a silent recovery:
                    // after two such recoveries the count is 2 and the app received no extra
                    // success callback.
                    if (nowStage == BiLinkStage.RECONNECTING_SOCKET || nowStage == BiLinkStage.RECONNECTING_DEVICE) { // 已经断链了，等待重连
                        synchronized(BiLinkGameManager) { setReconnectCount(getReconnectCount() + 1) } //记录重连的次数
                        BiLinkLog.debug(tag, "[handleConnectStageEvent]: Recover Connected from reconnect stage, Skip Connected Event")
                        return@launch
                    }

                    // Only a success from a non-connected stage resets the counter, so a fresh
                    // connection starts the count at 0.
                    setReconnectCount(0)
                    val connectSuccess = info as ConnectSuccessEvent
                    connectListener?.onConnectionSuccess(connectSuccess.device)
                }
                BiLinkEvent.CONNECT_FAIL -> {
                    val connectFailEvent = info as ConnectFailEvent
                    connectListener?.onConnectionError(connectFailEvent.device, connectFailEvent.code, connectFailEvent.msg)
                }
                BiLinkEvent.RECEIVE_CONFIG -> {
                    val receiveConfigEvent = info as ReceiveConfigEvent
                    connectListener?.onNoticePeerDeviceVersionInfo(receiveConfigEvent.versionInfo)
                }
                BiLinkEvent.TRANSFER_CONTENT -> {
                    val transferContentEvent = info as TransferContentEvent
                    // The file items are turned into JSON per file and then wrapped as one list
                    // JSON, and the cast assumes every item is a BiLinkTransferFileInfo.
                    connectListener?.onNoticeServerCfgInfo(transferContentEvent.type, BiLinkTransferJsonUtil.fileListToJson(BiLinkTransferJsonUtil.fileInfoListToJson(transferContentEvent.items as List<BiLinkTransferFileInfo>)))
                }
                else -> {}
            }
        }
    }

    private fun handleDiscoveryStageEvent(info : BiLinkEventInfo) {
        if (discoverListener == null) {
            return
        }

        // The stage that the event came in, as in the connect handler.
        val nowStage = BiLinkCore.getInstance().previousStage
        scope?.launch {
            if (releasedFlag.get()) {
                return@launch
            }

            when(info.event){
                BiLinkEvent.START_DISCOVERY -> {
                    // Suppresses a repeated start while already discovering.
                    if (nowStage == BiLinkStage.DISCOVERING) {
                        return@launch
                    }

                    discoverListener?.onDiscoveryStart()
                }
                BiLinkEvent.STOP_DISCOVERY -> {
                    val discoveryEvent = info as StopDiscoveryEvent
                    // A single stop event ends discovery either way: success maps to
                    // onDiscoveryComplete, failure to onDiscoveryError with the event's code and
                    // message.
                    if (discoveryEvent.success) {
                        discoverListener?.onDiscoveryComplete()
                    }else {
                        discoverListener?.onDiscoveryError(discoveryEvent.errorCode, discoveryEvent.errorMessage)
                    }
                }
                BiLinkEvent.RCE_SELF_DEVICE_INFO -> {
                    val selfDeviceInfo = info as SelfDeviceInfoMessage
                    discoverListener?.onSelfDeviceInfo(selfDeviceInfo.device)
                }
                else -> {}
            }
        }
    }

    private fun handleTransferStageEvent(info : BiLinkEventInfo) {
        // All three must be set, so message events (GAME_CONTENT and its ACK or timeout) are
        // dropped when no transfer listener is registered, and transfer events are dropped when no
        // message listener is registered.
        if (transferManager == null || transferListener == null || messageListener == null) {
            return
        }

        // A cancel may clear the jobs before the coroutine runs, so their statuses are taken now.
        val cancelledJobs = if (info.event == BiLinkEvent.TRANSFER_CANCEL) transferManager?.getJobIds() else null
        scope?.launch {
            if (releasedFlag.get()) {
                return@launch
            }

            when(info.event){
                BiLinkEvent.START_TRANSFER_JOB -> {
                    val startJobEvent = info as StartTransferJobEvent
                    transferListener?.onTransferStart(BKTransferInfo.createTransferStartInfo(startJobEvent.jobId))
                }
                BiLinkEvent.TRANSFER_ERROR -> {
                    val transferErrorEvent = info as TransferErrorEvent
                    // The job is looked up by the event's tag; an unknown job ends the coroutine
                    // with no callback and no restart.
                    val jobStatus = transferManager?.getJobStatus(transferErrorEvent.tag) ?: return@launch
                    val transferErrorInfo = BKTransferInfo.createTransferErrorInfo(
                        transferErrorEvent.tag,
                        transferErrorEvent.code,
                        transferErrorEvent.message,
                        jobStatus
                    )

                    transferListener?.onTransferError(transferErrorInfo)
                    // Once the error is reported, the manager is asked to start all jobs again, so
                    // remaining queued work continues after one job fails.
                    transferManager?.startAll()
                }
                BiLinkEvent.TRANSFER_CANCEL -> {
                    val cancelEvent = info as TransferCancelEvent

                    // A non-empty jobId reports only that job; an empty one reports every job from
                    // the snapshot taken before launch.
                    if (!TextUtils.isEmpty(cancelEvent.jobId)) { // no empty, single job
                        val jobStatus = transferManager?.getJobStatus(cancelEvent.jobId) ?: return@launch
                        val transferCancelInfo = BKTransferInfo.createTransferCancelInfo(
                            cancelEvent.code,
                            cancelEvent.msg,
                            cancelEvent.jobId,
                            jobStatus.totalTransferSize,
                            jobStatus.totalFileSize,
                            ArrayList(jobStatus.successFileList.values),
                            ArrayList(jobStatus.failFileList.values)
                        )
                        // The cancel event's tag is copied onto the result separately from the
                        // jobId, so the listener can tell which request caused the cancel.
                        transferCancelInfo.tag = cancelEvent.tag
                        transferListener?.onTransferComplete(transferCancelInfo)
                    }else { //empty, notice all cancel
                        // When the snapshot is null, no per-job callbacks are sent and startAll is
                        // skipped as well.
                        val jobStatusList = cancelledJobs ?: return@launch
                        for (jobStatus in jobStatusList) {
                            val transferCancelInfo = BKTransferInfo.createTransferCancelInfo(
                                cancelEvent.code,
                                cancelEvent.msg,
                                jobStatus.transferJob.jobId,
                                jobStatus.totalTransferSize,
                                jobStatus.totalFileSize,
                                ArrayList(jobStatus.successFileList.values),
                                ArrayList(jobStatus.failFileList.values)
                            )

                            transferCancelInfo.tag = cancelEvent.tag
                            transferListener?.onTransferComplete(transferCancelInfo)
                        }
                    }

                    // Reached after either cancel branch, so remaining jobs are restarted once
                    // cancellation has been reported.
                    transferManager?.startAll()
                }
                BiLinkEvent.END_TRANSFER -> {
                    // Sends a final progress update for every job the manager holds, not a
                    // completion callback; completion comes later from END_VERIFY.
                    val jobStatusList = transferManager?.getJobIds() ?: return@launch
                    for (jobStatus in jobStatusList) {
                        val progressInfo = BKTransferInfo.createProgressInfo(
                            jobStatus.transferJob.jobId,
                            jobStatus.totalTransferSize,
                            jobStatus.totalFileSize
                        )
                        // Divides the raw speed by 1024, so a speed of 3072 is reported as 3.
                        progressInfo.speed = jobStatus.currentTransferSpeed / 1024
                        transferListener?.onTransferProgressInfo(progressInfo)
                    }

                }
                BiLinkEvent.END_VERIFY -> {
                    val endVerifyEvent = info as EndVerifyEvent
                    // Here the job is found through the event's verifyCode, not a jobId field.
                    val jobStatus = transferManager?.getJobStatus(endVerifyEvent.verifyCode) ?: return@launch
                    val succInfo = BKTransferInfo.createVerifyingEndInfo(
                        jobStatus.transferJob.jobId,
                        jobStatus.totalTransferSize,
                        jobStatus.totalFileSize,
                        ArrayList(jobStatus.successFileList.values),
                        ArrayList(jobStatus.failFileList.values)
                    )

                    // Any failed file overrides the code given by the factory, so one failure
                    // among ten files still ends the job with ERR_TRANSFER_JOB_EXIST_FAIL_FILE
                    // while both file lists are reported.
                    succInfo.errorCode = if (jobStatus.failFileList.isEmpty()){succInfo.errorCode} else {BiLinkErrorCode.ERR_TRANSFER_JOB_EXIST_FAIL_FILE}

                    BiLinkLog.debug(tag, "[handleTransferStageEvent]|[END_VERIFY]: $jobStatus")
                    transferListener?.onTransferComplete(succInfo)
                }

                BiLinkEvent.TRANSFER_FILE_COMPLETE -> {
                    val fileCompleteState = info as FileCompleteState
                    transferListener?.onTransferFileComplete(fileCompleteState.fileInfo, fileCompleteState.status)
                }

                BiLinkEvent.GAME_CONTENT -> {
                    val gameContentMessageEvent = info as GameContentMessageEvent
                    messageListener?.onMessageReceive(gameContentMessageEvent.request)
                }

                BiLinkEvent.GAME_CONTENT_ACK -> {
                    val gameContentAckEvent = info as GameContentAckEvent
                    // An acknowledged message is reported with code 0 for the same seq, and a
                    // timeout uses the timeout error code, so the app matches responses to
                    // requests by seq.
                    val response = BiLinkMessageResponse(gameContentAckEvent.seq, 0)
                    messageListener?.onMessageResponse(response)
                }

                BiLinkEvent.GAME_CONTENT_TIMEOUT -> {
                    val gameContentTimeoutEvent = info as GameContentTimeoutEvent
                    val response = BiLinkMessageResponse(gameContentTimeoutEvent.seq, BiLinkErrorCode.ERR_TRANSFER_CONTENT_TRANSFER_TIMEOUT)
                    messageListener?.onMessageResponse(response)
                }
                else -> {}
            }
        }
    }


    /************************************** EventListener Method ****************************************/
    @Synchronized
    fun init(info: BiLinkInitInfo, manager: TransferJobManager) {
        // Clears the released flag so events flow again after an earlier release.
        releasedFlag.getAndSet(false)
        reconnectCount = 0

        // An existing scope is kept, so calling init twice does not leave an orphaned scope; after
        // release the scope is null and a new one is built.
        if (scope == null) {
            val handler = ScopedCoroutineExceptionHandler("bilink-game")
            // SupervisorJob keeps one failing callback coroutine from cancelling the others, and
            // the named handler receives their uncaught exceptions.
            scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + handler)
        }

        initInfo = info
        // Replaces the mode list on every init, so modes from an earlier init do not carry over.
        enabledModes = FeatureFlags.INSTANCE.decodeFlagBits(info.modeFlag)
        if (enabledModes.isEmpty()) { //兜底策略，没有生效的flag时默认使用localnet
            BiLinkLog.info(tag, "init: enable mode list is empty, use localnet default!")
            // Without this fallback, isModeEnabled would return false for every mode.
            enabledModes.add(16)
        }

        // Set last, and the transfer handler returns at once while this is null.
        transferManager = manager
    }

    /**
     * Called by BiLinkCore for every event; unlike the other public entry points it is not
     * synchronized and works only from the volatile flag and the fields read by each handler.
     */
    override fun onEvent(info: BiLinkEventInfo?) {
        if (info == null) {
            return
        }

        if (releasedFlag.get()) {
            return
        }

        // Routing depends on the declaration order of BiLinkEvent: everything up to
        // RCE_SELF_DEVICE_INFO is discovery, the next events up to TRANSFER_CONTENT are
        // connection, and every later event is transfer, so reordering that enum changes which
        // handler runs.
        if (info.event.ordinal <= BiLinkEvent.RCE_SELF_DEVICE_INFO.ordinal) { //发现相关事件
            handleDiscoveryStageEvent(info)
        }else if (info.event.ordinal <= BiLinkEvent.TRANSFER_CONTENT.ordinal) { //连接相关事件
            handleConnectStageEvent(info)
        }else{ //传输相关事件
            handleTransferStageEvent(info)
        }
    }

    /**
     * Replays the core's current state to the listeners, for example after a listener has just
     * been set, so the app can catch up without waiting for the next event.
     */
    @Synchronized
    fun notifyCurrentState() {
        if (releasedFlag.get()) {
            return
        }

        scope?.launch {
            if (releasedFlag.get()) {
                return@launch
            }

            // Unlike the event handlers, this reads the core's stage and last event when the
            // coroutine runs, so it reflects the state at delivery time.
            val nowEvent = BiLinkCore.getInstance().lastEvent
            val nowStage = BiLinkCore.getInstance().stage
            BiLinkLog.debug(tag, "[notifyCurrentState]: nowEvent: ${nowEvent?.event}; currentStage: $nowStage")

            when (nowStage) {
                BiLinkStage.DISCOVERING -> {
                    // Peers are sent only when the latest event is a peer list; in DISCOVERING
                    // after any other event nothing is replayed.
                    if (nowEvent is PeersAvailableEvent) {
                        discoverListener?.onPeersAvailable(nowEvent.peers as ArrayList<BiLinkDevice>)
                    }
                }
                BiLinkStage.CONNECTING -> {
                    if (nowEvent is StartConnectEventSource) {
                        connectListener?.onConnectionStart(nowEvent.device)
                    }
                }
                BiLinkStage.TRANSFERING -> {
                    // While transferring, every job gets a progress update computed the same way
                    // as for END_TRANSFER, with speed divided by 1024.
                    val jobStatusList = transferManager?.getJobIds() ?: return@launch
                    for (jobStatus in jobStatusList) {
                        val progressInfo = BKTransferInfo.createProgressInfo(
                            jobStatus.transferJob.jobId,
                            jobStatus.totalTransferSize,
                            jobStatus.totalFileSize
                        )
                        progressInfo.speed = jobStatus.currentTransferSpeed / 1024
                        transferListener?.onTransferProgressInfo(progressInfo)
                    }

                }
                else -> {
                    //do nothing
                }
            }
        }
    }

    @Synchronized
    fun release() {
        // getAndSet makes release run once; a second call returns without touching state until
        // init clears the flag.
        if (releasedFlag.getAndSet(true)) {
            return
        }

        reconnectCount = 0

        // Cancelling the scope drops coroutines that have not started, and those already running
        // return at their released-flag check; callbacks already inside a listener are not
        // stopped.
        scope?.cancel("manually release")
        scope = null

        transferManager = null
        //game listener
        discoverListener = null
        connectListener = null
        transferListener = null
        messageListener = null

        // Clearing the mode list means isModeEnabled returns false for every mode until the next
        // init.
        enabledModes.clear()
        initInfo = null
    }
}
