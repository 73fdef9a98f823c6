/*
 * Sets up and drives the TurboRx module as a single facade. init reads the cloud switch and
 * settings into DiscoverConfig, prepares directories and file logging, and fills TurboRxConfig and
 * the DeviceManager session keys. It then registers event observers and wires a TurboRxNetManager
 * and a TRDownloadManager, each with its own supervisor coroutine scope. Later calls forward to
 * those two lazily built managers, and callback registration hands one TurboRxListenerBridge to
 * both DiscoveryStateObserver and the download manager. release undoes init and resets hasInit so
 * init can run again, while the String overloads parse JSON and forward to the typed ones.
 */
package com.belmeno.mgpa.turborx

import com.belmeno.mgpa.bilink.util.Reflect
import com.elriren.apollo.dolphin4tgpa.downloader.TkdDownload
import com.elriren.apollo.dolphin4tgpa.downloader.TkdDownloaderConfig
import com.belmeno.mgpa.toolkit.util.DeviceUtil
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil
import com.belmeno.mgpa.turborx.base.DiscoverConfig
import com.belmeno.mgpa.turborx.base.DiscoverStopEvent
import com.belmeno.mgpa.turborx.base.DiscoveryStateObserver
import com.belmeno.mgpa.turborx.base.DirectoryUtil
import com.belmeno.mgpa.turborx.base.LogFileManager
import com.belmeno.mgpa.turborx.base.NetworkCallbackRegistry
import com.belmeno.mgpa.turborx.base.NoOpObserver
import com.belmeno.mgpa.turborx.base.ReportObserver
import com.belmeno.mgpa.turborx.base.ScopedExceptionHandler
import com.belmeno.mgpa.turborx.base.TurboRxListenerBridge
import com.belmeno.mgpa.turborx.base.TurboRxLog
import com.belmeno.mgpa.turborx.config.DownloaderType
import com.belmeno.mgpa.turborx.discover.TurboRxNetManager
import com.belmeno.mgpa.turborx.download.TRDownloadManager
import com.belmeno.mgpa.turborx.proxy.CallbackType
import com.belmeno.mgpa.turborx.state.EventGroup
import com.belmeno.mgpa.turborx.thread.ExceptionMode
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.json.JSONArray
import org.json.JSONObject
import com.belmeno.mgpa.turborx.device.DeviceManager
import com.belmeno.mgpa.turborx.device.SecurityManager
import com.belmeno.mgpa.turborx.discover.LocalNetScanner
import com.belmeno.mgpa.turborx.discover.core.NetRequest
import com.belmeno.mgpa.turborx.state.EventPublisher
import com.belmeno.mgpa.turborx.util.CryptoUtil
import com.belmeno.mgpa.turborx.config.TurboRxConfig

class TurboRxManager {
    val TAG: String = "TurboRxManager"

    /**
     * Both managers are created on first access and live as long as this instance, so a release
     * followed by init reuses the same objects and only reassigns their fields.
     */
    private val turboRxNetManager: TurboRxNetManager by lazy { TurboRxNetManager() }
    private val downloadManager: TRDownloadManager by lazy { TRDownloadManager() }

    /**
     * Set before the rest of setup runs, so once it is true every further init returns -2 until
     * release resets it.
     */
    private var hasInit: Boolean = false

    /**
     * Returns -1 when the cloud switch is off, -2 when already initialized and 0 after full setup.
     * The cloud config is loaded on every call, even a rejected one, so DiscoverConfig holds the
     * latest values before the checks.
     */
    fun init(initInfo: TurboRxInitInfo): Int {
        loadCloudConfig()
        if (!DiscoverConfig.enabled) {
            TurboRxLog.logError(TAG, "[init]: TurboRx Module is disabled.")
            return -1
        }
        if (hasInit) {
            TurboRxLog.logError(TAG, "[init]: TurboRx Module has been initialized.")
            return -2
        }
        hasInit = true

        initExternalDirs()

        LogFileManager.initFileLogging(initInfo.enableDebugLog)
        TurboRxConfig.turboRxInitInfo = initInfo
        // debug log is also enabled when a turborx.log file exists in the log directory
        if (!initInfo.enableDebugLog) {
            val logFilePath = LogFileManager.getLogDir() + File.separator + "turborx.log"
            if (File(logFilePath).exists()) {
                LogFileManager.initFileLogging(true)
            }
        } else {
            LogFileManager.initFileLogging(true)
        }

        val uuid = initInfo.uuid
        if (!uuid.isNullOrBlank()) {
            TurboRxConfig.uuid = uuid
        } else {
            // A null or blank uuid falls back to the value kept in shared preferences.
            TurboRxConfig.uuid = SharedPrefUtil.get("", "")
        }
        val productModel = DeviceUtil.getProductModel()
        TurboRxConfig.deviceModel = DeviceUtil.getProductManufacture() + "-" + productModel
        // The package name is empty when LogFileManager has no context yet.
        TurboRxConfig.packageName = LogFileManager.context?.packageName ?: ""

        // session key material for this device
        val key = CryptoUtil.generateRandomHexString()
        DeviceManager.discoveryTime = System.currentTimeMillis()
        DeviceManager.aesKey = key
        // The IV is the first 16 characters of the random hex key, so substring throws if that
        // string is shorter than 16.
        DeviceManager.aesIv = key.substring(0, 16)
        DeviceManager.expectedSecKey = CryptoUtil.rsaEncrypt(key)
        // SHA-256 hex of the key followed by the discovery time in milliseconds, so each init
        // yields a new fingerprint even for a repeated key.
        DeviceManager.localFingerprint = CryptoUtil.sha256Hex(DeviceManager.aesKey + "" + DeviceManager.discoveryTime)
        // The signature covers uuid, package name and fingerprint; the fingerprint was assigned
        // just above, which is why the non-null assertion holds.
        DeviceManager.selfSign = SecurityManager.computeSign(
            TurboRxConfig.uuid,
            TurboRxConfig.packageName,
            DeviceManager.localFingerprint!!,
            ""
        )

        // Debug logging forces THROW; otherwise the cloud integer is matched against each
        // ExceptionMode value, so a code that matches none maps to SILENT.
        val mode = if (initInfo.enableDebugLog) ExceptionMode.THROW else
        // get exceptionMode from turboRx cloud Config
            ExceptionMode.values().firstOrNull { it.value == DiscoverConfig.exceptionMode }
                ?: ExceptionMode.SILENT
        TurboRxLog.logInfo(
            TAG,
            "[init]: TurboRx Module exception mode: $mode, ${initInfo.enableDebugLog}, ${DiscoverConfig.autoRestart}, ${ExceptionMode.values().firstOrNull { it.value == DiscoverConfig.exceptionMode } ?: ExceptionMode.SILENT}"
        )
        // Stored as a shared setting on ScopedExceptionHandler, alongside the handler instances
        // attached to the two scopes built below.
        ScopedExceptionHandler.mode = mode

        // Each observer is registered for one event group, and release clears the whole observer
        // list rather than removing these three.
        EventPublisher.addObserver(ReportObserver, EventGroup.TURBORX)
        EventPublisher.addObserver(DiscoveryStateObserver, EventGroup.GAME)
        EventPublisher.addObserver(NoOpObserver, EventGroup.SYSTEM)

        val netManager = turboRxNetManager
        // The scanner is built on the request manager, so the request manager has to be assigned
        // first.
        netManager.requestManager = NetRequest()
        netManager.scanner = LocalNetScanner(netManager.requestManager!!)
        val scanner = netManager.scanner
        // Registration is skipped without a context, and a failure is only logged, so init still
        // goes on to build the scope and the downloader.
        if (scanner != null) {
            try {
                val context = LogFileManager.context
                if (context != null) {
                    NetworkCallbackRegistry.registerCallback(context, scanner.networkCallback)
                }
            } catch (e: Exception) {
                scanner.logger.logThrowable("init error", e)
            }
        }
        // SupervisorJob keeps one failing child coroutine from cancelling the other discovery
        // coroutines, and the named handler receives their uncaught failures.
        netManager.scope = CoroutineScope(
            SupervisorJob() + Dispatchers.Default + ScopedExceptionHandler("Tx-Discover")
        )

        val manager = downloadManager
        TkdDownload.init(LogFileManager.context, TkdDownloaderConfig.Builder().build())
        // The download manager listens on the shared downloader and keeps a reference to it, which
        // release uses to remove the listener again.
        TkdDownload.downloader().addDownloadListener(manager)
        manager.downloader = TkdDownload.downloader()
        manager.scope = CoroutineScope(
            SupervisorJob() + Dispatchers.Default + ScopedExceptionHandler("Tx-Download")
        )
        return 0
    }

    /**
     * Any exception, including a failed cast of a reflective result, is printed, and settings read
     * before the throw stay while the rest keep their previous values.
     */
    private fun loadCloudConfig() {
        // load config
        try {
            val enable = Reflect.on("").call("isTurboRxEnable").get() as Boolean
            DiscoverConfig.enabled = enable
            // With the switch off, no other setting is read and init then returns -1.
            if (!DiscoverConfig.enabled) {
                TurboRxLog.logError(
                    "[TurboRx][CloudConfig]",
                    "[loadCloudConfig]: turborx is disable!"
                )
                return
            }

            val configObj = Reflect.on("")
                .call("getConfig").get() as JSONObject?
            DiscoverConfig.extra = configObj
            // A null config is still stored in extra, and all tuning values keep what they held
            // before.
            if (configObj == null) {
                TurboRxLog.logError(
                    "[TurboRx][CloudConfig]",
                    "[loadCloudConfig]: configObj get from tgpa failed!"
                )
                return
            }
            // Each opt call falls back to its default when the key is missing or not convertible;
            // for example, no rx_discover_server_port gives port 52025.
            DiscoverConfig.autoRestart = configObj.optBoolean(
                "rx_mute_exception", true
            )
            DiscoverConfig.exceptionMode = configObj.optInt(
                "rx_exception_mode", ExceptionMode.SILENT.value
            )
            DiscoverConfig.port = configObj.optInt(
                "rx_discover_server_port", 52025
            )
            DiscoverConfig.stopTimeoutMs = configObj.optLong(
                "rx_discover_timeout", 30000L
            )
            DiscoverConfig.startTimeoutMs = configObj.optLong(
                "rx_multicast_gap", 5000L
            )
            DiscoverConfig.connectTimeoutMs = configObj.optLong(
                "rx_unicast_gap", 10000L
            )
            DiscoverConfig.heartbeatIntervalMs = configObj.optLong(
                "rx_discover_interval", 5000L
            )
            // Without the key the group stays as it is (224.0.0.167 by default).
            DiscoverConfig.multicastGroup = configObj.optString(
                "rx_multicast_address", DiscoverConfig.multicastGroup
            )
            // A present array replaces the retry list entirely, and optInt yields 0 for a
            // non-numeric entry, so [1000, "x"] becomes [1000, 0]. A missing array keeps the
            // current list.
            val intervals = configObj.optJSONArray("rx_multicast_intervals")
            if (intervals != null) {
                DiscoverConfig.retryIntervals.let {
                    it.clear()
                    val count = intervals.length()
                    for (idx in 0 until count) {
                        it.add(intervals.optInt(idx))
                    }
                }
            }
            TurboRxLog.logDebug(
                "[TurboRx][CloudConfig]",
                "[loadCloudConfig]: loadSuccess: switch: ${DiscoverConfig.enabled};\n config: ${DiscoverConfig.extra}"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Creates the module, log, TurboRx and Temp directories in parent-first order, then empties
     * Temp.
     */
    private fun initExternalDirs() {
        // 创建模块目录
        DirectoryUtil.ensureDirectory("${LogFileManager.getExternalDir()}${File.separator}")
        // 创建日志目录
        DirectoryUtil.ensureDirectory(LogFileManager.getLogDir())
        // 创建TurboRx目录
        DirectoryUtil.ensureDirectory("${LogFileManager.getExternalDir()}${File.separator}${File.separator}TurboRx")
        // 创建临时目录
        DirectoryUtil.ensureDirectory("${LogFileManager.getExternalDir()}${File.separator}${File.separator}TurboRx${File.separator}Temp")

        // clear the temp directory
        val path =
            "${LogFileManager.getExternalDir()}${File.separator}${File.separator}TurboRx${File.separator}Temp"
        if (path.isNotBlank()) {
            val apkDir = File(path)
            if (apkDir.isDirectory) {
                try {
                    // Only direct entries are removed, because delete on a non-empty subdirectory
                    // returns false without throwing and leaves it in place.
                    apkDir.listFiles()?.forEach { it.delete() }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The JSON is parsed through TurboRxInitInfo, and the call returns the same codes as the typed
     * init.
     */
    fun init(initInfoJson: String): Int {
        return init(TurboRxInitInfo(initInfoJson))
    }

    /**
     * Returns 0 without doing anything when not initialized. If any step throws it returns -1, the
     * remaining steps are skipped and hasInit stays true.
     */
    fun release(): Int {
        try {
            if (hasInit) {
                // Clears every observer, not only the three that init added.
                EventPublisher.observers.clear()

                DeviceManager.clear()
                turboRxNetManager.stopDiscover()
                val manager = downloadManager
                // The download scope is cancelled and dropped, so the next init installs a fresh
                // one.
                manager.scope?.cancel()
                manager.scope = null
                manager.downloader?.removeDownloadListener(manager)
                hasInit = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return -1
        }
        return 0
    }

    fun registerCallback(callbackType: Int) {
        registerCallback(callbackType, null)
    }

    fun registerCallback(listener: TurboRxListener?) {
        registerCallback(CallbackType.KOTLIN.callbackType, listener)
    }

    /**
     * An int that matches no CallbackType falls back to KOTLIN. The integer-only overload passes a
     * null listener, so its bridge carries no Kotlin listener.
     */
    private fun registerCallback(callbackType: Int, listener: TurboRxListener?) {
        val bridge = TurboRxListenerBridge(
            CallbackType.values().firstOrNull {
                it.callbackType == callbackType
            } ?: CallbackType.KOTLIN,
            listener
        )

        // One bridge serves both discovery state and download events, so a later registration
        // replaces both at once.
        DiscoveryStateObserver.listener = bridge

        downloadManager.listener = bridge
    }

    fun startDiscover() {
        turboRxNetManager.startDiscover()
    }

    /**
     * 停止TurboRx设备发现。
     */
    fun stopDiscover() {
        // Cancels the discovery job and flags the request listener to shut down, then publishes
        // DiscoverStopEvent to its observers. Unlike release, this does not call the net manager's
        // own stopDiscover.
        val netManager = turboRxNetManager
        netManager.discoverJob?.cancel()
        netManager.discoverJob = null
        // The null-checked chain skips the flag when there is no request manager or listener.
        netManager.requestManager?.listener?.shutdown = true
        EventPublisher.publishEvent(DiscoverStopEvent())
    }

    /**
     * Always returns 0, so this result does not report whether the request was accepted; mode
     * defaults to the TKD downloader.
     */
    fun startDownload(
        node: TurboDevice,
        fileInfo: TurboRxFileInfo,
        mode: Int = DownloaderType.TKD_DOWNLOADER.value
    ): Int {
        downloadManager.requestDownload(node, fileInfo, mode)
        return 0
    }

    /**
     * @param deviceStr  设备信息，json格式
     * @param infoStr  文件信息，json格式
     */
    fun startDownload(deviceStr: String, infoStr: String): Int {
        // No try block wraps this parsing, unlike the delete and pause String overloads.
        val deviceInfo = TurboDevice(deviceStr)
        val fileInfo = TurboRxFileInfo(infoStr)
        downloadManager.requestDownload(
            deviceInfo,
            fileInfo,
            DownloaderType.TKD_DOWNLOADER.value
        )
        return 0
    }

    fun deleteDownload(fileInfos: List<TurboRxFileInfo>) {
        downloadManager.deleteDownloads(fileInfos)
    }

    fun deleteDownload(fileInfoListStr: String) {
        try {
            val fileInfoList = mutableListOf<TurboRxFileInfo>()
            // Every array element must be an object. A non-object element or malformed JSON aborts
            // the whole batch, so no deletion is requested for any entry.
            val contents = JSONArray(fileInfoListStr)
            for (idx in 0 until contents.length()) {
                fileInfoList.add(TurboRxFileInfo(contents.getJSONObject(idx).toString()))
            }
            downloadManager.deleteDownloads(fileInfoList)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * 暂停下载
     * @param fileInfos  待暂停的下载list
     */
    fun pauseDownload(fileInfos: List<TurboRxFileInfo>) {
        downloadManager.pauseDownloads(fileInfos)
    }

    fun pauseDownload(fileInfoListStr: String) {
        try {
            val fileInfoList = mutableListOf<TurboRxFileInfo>()
            // As with delete, one bad element or malformed JSON means no entry is paused.
            val contents = JSONArray(fileInfoListStr)
            for (idx in 0 until contents.length()) {
                fileInfoList.add(TurboRxFileInfo(contents.getJSONObject(idx).toString()))
            }
            downloadManager.pauseDownloads(fileInfoList)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
