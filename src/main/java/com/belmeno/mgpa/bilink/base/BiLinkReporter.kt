/*
 * Collects BiLink lifecycle events (init, config fetch, prepare, scan start and result, connect,
 * disconnect, transfer start and end) and hands each to a reporting class found by reflection, as
 * an event name plus a string map. The public report methods only post a lambda to a dedicated
 * handler thread, so callers never block and the private builders run later, one at a time, in
 * posting order. Because of that delay, each builder reads BiLinkGameManager and DeviceManager
 * state when it runs, not when the event was posted. A builder fills its event fields,
 * addCommonParams adds device, app and session fields, and sendReport merges in the caller-managed
 * commonParams before the reflective call. markStartTime and refreshSessionId set values that
 * later reports read, so they must run before the events they should cover.
 */
package com.belmeno.mgpa.bilink.base

import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message

import com.belmeno.mgpa.bilink.game.BiLinkGameManager
import com.belmeno.mgpa.bilink.transfer.status.FileTransferJobStatus
import com.belmeno.mgpa.bilink.util.BiLinkLog
import com.belmeno.mgpa.bilink.util.DateUtil
import com.belmeno.mgpa.bilink.util.Reflect
import com.belmeno.mgpa.toolkit.util.AESUtil
import com.belmeno.mgpa.toolkit.util.AppDataUtil
import com.belmeno.mgpa.toolkit.util.AppUtil
import com.belmeno.mgpa.toolkit.util.DeviceUtil
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil

import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

/**
 *
 * BiLink event reporting
 *
 *
 */
internal object BiLinkReporter {
    private const val TAG = "[BiLink]|[Reporter]"

    /**
     * Bound to the report thread's looper, so every posted builder runs serially off the caller's
     * thread.
     */
    private val handler: Handler

    /**
     * Stays at -1 until markStartTime runs; doReportStartConnect treats any negative value as no
     * baseline and reports a spendTime of 0.
     */
    private var startTime : Long = -1L

    /**
     * Extra fields that callers add through getCommonParams; the concurrent map lets callers write
     * while the report thread copies it in sendReport.
     */
    private val commonParams = ConcurrentHashMap<String, String>()
    /**
     * Stays null if the lookup in init throws; sendReport's safe call then turns every report into
     * a no-op, and no error is logged per event.
     */
    private var reporter: Reflect? = null
    /**
     * Empty until refreshSessionId first runs, so reports sent before that carry an empty
     * sessionId.
     */
    private var sessionId : String = ""

    init {
        // The lookup is wrapped so that a missing reporting class only logs and does not stop the
        // object from initialising; the handler below is still created.
        try {
            reporter = Reflect.on("com.belmeno.mgpa.report.Reporter")
        } catch (t: Throwable) {
            BiLinkLog.error(TAG, "Report init fail: " + t.message)
        }

        val handlerThread: HandlerThread = BiLinkExecutors.getInstance().createHandlerThread("bilink-report")
        // Exceptions thrown by a posted builder reach this handler and are logged; sendReport
        // already catches failures of the reflective call itself.
        handlerThread.setUncaughtExceptionHandler { _, e -> BiLinkLog.error(TAG, "[Reporter]: report execute fail!: $e") }
        handler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                msg.callback.run()
            }
        }
    }

    fun markStartTime() {
        startTime = System.currentTimeMillis()
    }

    /**
     * Reports built after this call carry the new value, and reports already posted but not yet
     * run also pick it up, because sessionId is read when the builder runs.
     */
    fun refreshSessionId() {
        sessionId = AESUtil.getRandom(16)
    }

    /**
     * The startTime argument, not the field set by markStartTime, is the baseline for this event's
     * spendTime.
     */
    fun reportInit(success: Boolean, errorCode: Int, errorMsg: String, startTime: Long) {
        handler.post { doReportInit(success, errorCode, errorMsg, startTime) }
    }

    fun reportGetConfig(success: Boolean, errorCode: Int, errorMsg: String) {
        handler.post { doReportGetConfig(success, errorCode, errorMsg) }
    }

    fun reportPrepare(errorCode: Int, errorMsg: String, usedProtocol: Int) {
        handler.post { doReportPrepare(errorCode, errorMsg, usedProtocol) }
    }

    fun reportStartScan(errorCode: Int, errorMsg: String, usedProtocol: Int) {
        handler.post { doReportStartScan(errorCode, errorMsg, usedProtocol) }
    }

    /**
     * The builder takes deviceNum first, so the two arguments are passed in swapped order here on
     * purpose.
     */
    fun reportScanResult(scene: Int, deviceNum: Int) {
        handler.post { doReportScanResult(deviceNum, scene) }
    }

    fun reportStartConnect(result: Int, errorCode: Int, errorMsg: String) {
        handler.post { doReportStartConnect(errorCode, errorMsg) }
    }

    fun reportDisconnect(errorCode: Int, errorMsg: String) {
        handler.post { doReportDisconnect(errorCode, errorMsg) }
    }

    fun reportStartTransfer(job: FileTransferJobStatus?, errorCode: Int, errorMsg: String) {
        handler.post { doReportStartTransfer(job, errorCode, errorMsg) }
    }

    /**
     * tag defaults to an empty string, so the "tag" field is always present in the end-transfer
     * report.
     */
    fun reportEndTransfer(job: FileTransferJobStatus?, success: Boolean, errorCode: Int, errorMsg: String, tag: String = "") {
        handler.post { doReportEndTransfer(job, success, errorCode, errorMsg, tag) }
    }

    private fun doReportInit(success: Boolean, errorCode: Int, errorMsg: String, startTime: Long) {
        val params = HashMap<String, String>()
        params["result"] = success.toString()
        params["errorCode"] = errorCode.toString()
        params["errorMsg"] = errorMsg
        // Elapsed time from the caller's timestamp to when this builder runs, so time spent
        // waiting in the handler queue is included.
        params["spendTime"] = (System.currentTimeMillis() - startTime).toString()

        val initInfo = BiLinkGameManager.initInfo

        // Every initInfo field falls back to an empty string when init info is not set yet, so the
        // keys are always present.
        params["selfDeviceUUID"] = initInfo?.uuid ?: ""

        // Whitespace is stripped from version strings, e.g. "2.0 .4\n" becomes "2.0.4".
        params["selfAppVer"] = initInfo?.currentProgramVersion?.removeWhiteSpace() ?: ""

        params["selfResourceVer"] = initInfo?.currentSourceVersion?.removeWhiteSpace() ?: ""

        params["extraVer"] = initInfo?.currentExtraVersion?.removeWhiteSpace() ?: ""

        params["scanMode"] = initInfo?.mode?.toString() ?: ""

        addCommonParams(params)

        sendReport("bilink_init", params)
    }

    private fun doReportPrepare(errorCode: Int, errorMsg: String, usedProtocol: Int) {
        val params = HashMap<String, String>()
        // The outcome is derived from the code alone: 0 gives "true" and any other value gives
        // "false".
        params["result"] = (errorCode == 0).toString()
        params["errorCode"] = errorCode.toString()

        val initInfo = BiLinkGameManager.initInfo
        params["scanMode"] = initInfo?.mode.toString()

        // Splits the message into a numeric source (0 or 1) and the message text without its
        // prefix; see parseErrorSource.
        val errorSourceAndMsg = parseErrorSource(errorMsg)
        val errorSource = errorSourceAndMsg.first
        val realErrorMsg = errorSourceAndMsg.second

        params["errorCodeSrc"] = errorSource.toString()
        params["errorMsg"] = realErrorMsg

        params["usedProtocol"] = usedProtocol.toString()


        addCommonParams(params)

        sendReport("bilink_prepare", params)
    }

    private fun doReportStartScan(errorCode: Int, errorMsg: String, usedProtocol: Int) {
        val params = HashMap<String, String>()
        params["result"] = (errorCode == 0).toString()
        params["errorCode"] = errorCode.toString()

        val initInfo = BiLinkGameManager.initInfo
        params["scanMode"] = initInfo?.mode.toString()

        val errorSourceAndMsg = parseErrorSource(errorMsg)
        val errorSource = errorSourceAndMsg.first
        val realErrorMsg = errorSourceAndMsg.second

        params["errorCodeSrc"] = errorSource.toString()
        params["errorMsg"] = realErrorMsg

        params["usedProtocol"] = usedProtocol.toString()


        addCommonParams(params)

        sendReport("bilink_startScan", params)
    }

    private fun doReportScanResult(deviceNum: Int, scene: Int) {
        val params = HashMap<String, String>()
        val initInfo = BiLinkGameManager.initInfo
        params["scanMode"] = initInfo?.mode.toString()

        params["deviceNum"] = deviceNum.toString()
        params["scene"] = scene.toString()

        addCommonParams(params)

        sendReport("bilink_scanResult", params)
    }

    private fun doReportStartConnect(errorCode: Int, errorMsg: String) {
        val params = HashMap<String, String>()
        params["result"] = (errorCode == 0).toString()

        var spendTime = 0L
        // Example: markStartTime at 10,000 ms and this builder running at 12,500 ms gives
        // spendTime 2500.
        if (startTime >= 0L) {
            spendTime = System.currentTimeMillis() - startTime
        }
        params["spendTime"] = spendTime.toString()

        params["errorCode"] = errorCode.toString()

        val errorSourceAndMsg = parseErrorSource(errorMsg)
        val errorSource = errorSourceAndMsg.first
        val realErrorMsg = errorSourceAndMsg.second
        params["errorCodeSrc"] = errorSource.toString()
        params["errorMsg"] = realErrorMsg

        // Device details are read from DeviceManager when the builder runs, so they reflect the
        // connection at that moment.
        val deviceManager = DeviceManager
        val selfDevice = deviceManager.selfDevice
        val peerDevice = deviceManager.connectedDevice
        params["selfDeviceName"] = selfDevice?.name ?: ""
        params["selfDeviceUUID"] = selfDevice?.uuid ?: ""
        params["peerDeviceName"] = peerDevice?.name ?: ""
        params["peerDeviceUUID"] = peerDevice?.uuid ?: ""

        params["usedProtocol"] = selfDevice?.usedProtocol.toString()
        params["selfProtocols"] = selfDevice?.supportProtocol?.joinToString(",") ?: ""
        params["peerProtocols"] = peerDevice?.supportProtocol?.joinToString(",") ?: ""

        addCommonParams(params)

        sendReport("bilink_startConnect", params)
    }

    private fun doReportDisconnect(errorCode: Int, errorMsg: String) {
        val params = HashMap<String, String>()
        params["errorCode"] = errorCode.toString()

        val errorSourceAndMsg = parseErrorSource(errorMsg)
        val errorSource = errorSourceAndMsg.first
        val realErrorMsg = errorSourceAndMsg.second
        params["errorCodeSrc"] = errorSource.toString()
        params["errorMsg"] = realErrorMsg

        val deviceManager = DeviceManager
        val selfDevice = deviceManager.selfDevice
        val peerDevice = deviceManager.connectedDevice
        params["selfDeviceName"] = selfDevice?.name ?: ""
        params["selfDeviceUUID"] = selfDevice?.uuid ?: ""
        params["peerDeviceName"] = peerDevice?.name ?: ""
        params["peerDeviceUUID"] = peerDevice?.uuid ?: ""

        params["usedProtocol"] = selfDevice?.usedProtocol.toString()
        params["selfProtocols"] = selfDevice?.supportProtocol?.joinToString(",") ?: ""
        params["peerProtocols"] = peerDevice?.supportProtocol?.joinToString(",") ?: ""

        addCommonParams(params)

        sendReport("bilink_disconnect", params)
    }

    private fun doReportStartTransfer(job: FileTransferJobStatus?, errorCode: Int, errorMsg: String) {
        // A null job produces no report, only a log line, so the public method can be called with
        // a null job.
        if (job == null) {
            BiLinkLog.error(TAG, "[reportEndTransfer]: Job is Null. Ignore")
            return
        }
        val params = HashMap<String, String>()

        params["errorCode"] = errorCode.toString()
        params["errorMsg"] = errorMsg
        params["result"] = (errorCode == 0).toString()

        // The job id falls back to "-1" when there is no transfer job.
        params["jobId"] = job.transferJob?.jobId ?: "-1"
        params["fileNum"] = job.fileCount.toString()
        params["fileTotalSize"] = job.totalFileSize.toString()
        params["transferId"] = job.transferJob.transferId

        val deviceManager = DeviceManager
        val selfDevice = deviceManager.selfDevice
        val peerDevice = deviceManager.connectedDevice
        val peerDeviceInfo = deviceManager.peerDeviceInfo

        val initInfo = BiLinkGameManager.initInfo
        params["selfDeviceName"] = selfDevice?.name ?: ""
        params["selfDeviceUUID"] = selfDevice?.uuid ?: ""
        params["selfAppVer"] = initInfo?.currentProgramVersion?.removeWhiteSpace() ?: ""

        params["selfResourceVer"] = initInfo?.currentSourceVersion?.removeWhiteSpace() ?: ""

        params["peerDeviceName"] = peerDevice?.name ?: ""
        params["peerDeviceUUID"] = peerDevice?.uuid ?: ""

        // Peer versions come from the info the peer sent and are used as given, without stripping
        // whitespace.
        params["peerAppVer"] = peerDeviceInfo?.programVersion ?: ""
        params["peerResourceVer"] = peerDeviceInfo?.sourceVersion ?: ""

        params["usedProtocol"] = selfDevice?.usedProtocol.toString()
        params["selfProtocols"] = selfDevice?.supportProtocol?.joinToString(",") ?: ""
        params["peerProtocols"] = peerDevice?.supportProtocol?.joinToString(",") ?: ""

        addCommonParams(params)

        sendReport("bilink_startTransfer", params)
    }

    private fun doReportEndTransfer(job: FileTransferJobStatus?, success: Boolean, errorCode: Int, errorMsg: String, tag: String) {
        if (job == null) {
            BiLinkLog.error(TAG, "[reportEndTransfer]: Job is Null. Ignore")
            return
        }
        val params = HashMap<String, String>()
        params["result"] = success.toString()
        params["errorCode"] = errorCode.toString()
        params["errorMsg"] = errorMsg
        params["tag"] = tag
        params["transferId"] = job.transferJob.transferId

        params["jobId"] = job.transferJob?.jobId ?: "-1"
        params["fileNum"] = job.fileCount.toString()
        params["successFileNum"] = job.successFileList.size.toString()
        params["failFileNum"] = job.failFileList.size.toString()
        params["fileTotalSize"] = job.totalFileSize.toString()

        params["totalTransferSize"] = job.totalTransferSize.toString()
        params["speed"] = job.currentTransferSpeed.toString()

        var spendTime = 0L
        // A positive end time means the transfer finished and the stored interval is used;
        // otherwise the time elapsed so far since the start is reported.
        if (job.transferEndTime > 0) {
            spendTime = (job.transferEndTime - job.transferStartTime)
        } else {
            spendTime = System.currentTimeMillis() - job.transferStartTime
        }
        // average speed in MB/s
        val avgSpeed = if (spendTime > 0) 1000 * job.totalTransferSize.toDouble() / spendTime / 1048576 else 0.0
        params["spendTime"] = spendTime.toString()
        // Example: 10,485,760 bytes over 5000 ms gives 1000 × 10485760 / 5000 / 1048576 = 2.0,
        // sent as "2.00"; a spendTime of 0 or less gives "0.00" rather than dividing by zero.
        params["avgSpeed"] = String.format("%.2f", avgSpeed)

        val bilinkGameManager = BiLinkGameManager
        // The reconnect count is read from BiLinkGameManager when the report is built.
        params["reconnTimes"] = bilinkGameManager.getReconnectCount().toString()

        val deviceManager = DeviceManager
        val selfDevice = deviceManager.selfDevice
        val peerDevice = deviceManager.connectedDevice
        val peerDeviceInfo = deviceManager.peerDeviceInfo
        val initInfo = bilinkGameManager.initInfo
        params["selfDeviceName"] = selfDevice?.name ?: ""
        params["selfDeviceUUID"] = selfDevice?.uuid ?: ""
        params["selfAppVer"] = initInfo?.currentProgramVersion?.removeWhiteSpace() ?: ""

        params["selfResourceVer"] = initInfo?.currentSourceVersion?.removeWhiteSpace() ?: ""

        params["peerDeviceName"] = peerDevice?.name ?: ""
        params["peerDeviceUUID"] = peerDevice?.uuid ?: ""

        params["peerAppVer"] = peerDeviceInfo?.programVersion ?: ""
        params["peerResourceVer"] = peerDeviceInfo?.sourceVersion ?: ""

        params["usedProtocol"] = selfDevice?.usedProtocol.toString()
        params["selfProtocols"] = selfDevice?.supportProtocol?.joinToString(",") ?: ""
        params["peerProtocols"] = peerDevice?.supportProtocol?.joinToString(",") ?: ""

        addCommonParams(params)

        sendReport("bilink_endTransfer", params)
    }


    private fun doReportGetConfig(success: Boolean, errorCode: Int, errorMsg: String) {
        val params = HashMap<String, String>()
        params["result"] = success.toString()
        params["errorCode"] = errorCode.toString()
        params["errorMsg"] = errorMsg

        addCommonParams(params)

        sendReport("bilink_getConfig", params)
    }

    /**
     * Adds the same app, device, user and session fields to every event; keys already set by a
     * builder with the same name are overwritten here.
     */
    private fun addCommonParams(params: HashMap<String, String>) {
        val gamePackage = AppUtil.getGamePackageName()
        params["bundle_id"] = gamePackage

        // The report time is the moment this runs on the report thread, not when the event was
        // posted.
        val reportTime = DateUtil.format(DateUtil.DatePattern.PATTERN2.format)
        params["report_time"] = reportTime

        // The SDK version fields are fixed strings, not read from the package.
        params["version_code"] = "204"
        params["version_name"] = "2.0.4"

        params["os_version"] = Build.VERSION.RELEASE

        params["open_id"] = AppDataUtil.getOpenId()

        // Missing preferences become empty strings, so these keys are always present.
        params["unique_id"] = SharedPrefUtil.get("UID", "")
        params["xid"] = SharedPrefUtil.get("XID", "")

        params["manufacturer"] = DeviceUtil.getProductManufacture()
        params["model"] = DeviceUtil.getProductModel()

        params["plat_type"] = "Android" //present android
        params["install_sign"] = SharedPrefUtil.get("install_sign", "")

        // "1" when Wi-Fi is connected, "0" for any other state, including no network.
        params["network_type"] = if (DeviceUtil.isWifiConnect()) "1" else "0"

        val initInfo = BiLinkGameManager.initInfo

        params["role"] = initInfo?.role?.toString() ?: ""

        // The connection stage is read from BiLinkCore when the report is built.
        params["stage"] = BiLinkCore.getInstance().stage.toString()

        params["sessionId"] = sessionId
    }

    /**
     * Returns the live map rather than a copy, so entries a caller adds appear in every later
     * report until removed.
     */
    fun getCommonParams() = commonParams

    /**
     * Every builder ends here; a Throwable from the merge or the reflective call is logged with
     * the event name and does not escape to the report thread.
     */
    private fun sendReport(reportName: String, params: HashMap<String, String>) {
        try {
            // Merged after addCommonParams, so a caller entry with the same key as a built-in
            // field replaces that field.
            params.putAll(commonParams)
            // Calls the "report" method of the reflected reporter with the event name and the
            // finished map; nothing is sent when the reporter is null.
            reporter?.call("report", reportName, params)
        } catch (t: Throwable) {
            BiLinkLog.error(TAG, "$reportName Report fail: " + t.message)
        }

    }

    /**
     * Removes every run of whitespace, including inner spaces, tabs and newlines.
     */
    private fun String.removeWhiteSpace(): String {
        return this.replace(Regex("\\s+"), "")
    }

    // Messages prefixed with "HONOR:" come from the HONOR SDK (source 1), others are our own (source 0)
    private fun parseErrorSource(errorMsg: String): Pair<Int, String> {
        // Source 0 with the message unchanged is the default for any message without the prefix,
        // including an empty one.
        var errorCode = 0
        var realErrorMsg = errorMsg
        if (errorMsg.startsWith("HONOR:")) {
            errorCode = 1
            // Drops exactly the six prefix characters; e.g. the prefix followed by "timeout"
            // yields (1, "timeout"), and the prefix alone yields (1, "").
            realErrorMsg = errorMsg.substring(6)
        }

        return Pair(errorCode, realErrorMsg)
    }
}
