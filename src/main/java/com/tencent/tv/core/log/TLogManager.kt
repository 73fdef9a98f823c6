/*
 * Routes string-keyed logging commands from the Unity side to a file logger and an upload
 * pipeline. log dispatches on the event name: InitLog configures TLog from the current activity's
 * application context and sets isInit, PrintLog forwards a JSON record to TVLog, and PutLog
 * flushes TLog, zips the .xlog files whose dates fall in a requested range and uploads the zip
 * through CosManager. Upload outcomes reach Unity through TLogHelper.sendToUnity callbacks, while
 * log itself returns a numeric status at once. PutLog needs a successful InitLog first.
 */
package com.tencent.tv.core.log

import android.content.Context
import com.tencent.common.log.tga.TLog
import com.tencent.common.log.tga.TLogConfig
import com.tencent.tv.core.utils.DataUtils
import com.tencent.tv.core.utils.DirUtils
import com.tencent.tv.core.utils.getSoftValue
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import java.io.File

/**
 * TV分析日志模块对接入口类
 *
 */
object TLogManager {
    private val TAG = "TLogManager"

    /**
     * Set only after TLog.init has run. TVLog checks it before every TLog call, and putLog refuses
     * to start while it is false.
     */
    var isInit = false

    /**
     * Returns 4 for an unknown event name and otherwise the chosen handler's status. For PutLog, 0
     * only means the zip-and-upload path started; the final outcome arrives through sendToUnity.
     */
    fun log(event: String, params: String): Long {
        return when (event) {
            "InitLog" -> {
                init(params)
            }
            "PrintLog" -> {
                print(params)
            }
            "PutLog" -> {
                putLog(params)
            }
            else -> 4L
        }
    }

    private fun print(params: String): Long {
        // The params string goes through getSoftValue before parsing. Missing keys fall back to
        // the optInt and optString defaults, so an empty object logs at level 0 with an empty tag
        // and message and no console output. Malformed JSON throws from the JSONObject constructor
        // and out of log.
        val obj = JSONObject(getSoftValue(params))
        val level = obj.optInt("level")
        val tag = obj.optString("tag")
        val msg = obj.optString("msg")
        val needPrint = obj.optInt("needPrint") == 1

        TVLog.log(level, tag, msg, needPrint)
        return 0L
    }

    private fun init(params: String): Long {
        // Returns 6 when no Unity activity is current, leaving TLog unconfigured and isInit false.
        val context = UnityPlayer.currentActivity?.applicationContext ?: return 6L
        init(context, params)
        return 0L
    }

    private fun init(context: Context, params: String) {
        // If TLogHelper builds no init info from params, this returns silently: log still reports
        // 0, but isInit stays false.
        val initInfo = TLogHelper.getInitInfo(context, params) ?: return
        // TLog console output is enabled only for one specific package name. When debug is set,
        // the level is forced to 0 whatever logLevel says.
        TLog.init(
            context,
            TLogConfig().isConsoleLogOpen(context.packageName == "com.tencent.tv.core.demo")
                .setCommonTag(initInfo.commonTag)
                .setLogLevel(if (initInfo.debug) 0 else initInfo.logLevel)
                .setLogDir(initInfo.logDir)
                .setNamePrefix(initInfo.namePrefix)
                .setPubKey(initInfo.pubKey)
                .setCacheDir(initInfo.cacheDir)
                .setRootDirectory(initInfo.rootDir)
                .setMaxAliveDays(initInfo.maxLiveDays)
                .build()
        )
        // Set after TLog.init so that TVLog never writes to TLog before it is configured.
        isInit = true
        TVLog.d(TAG, "init success  params == $params")
    }

    private fun putLog(params: String): Long {
        // Status 1 means PutLog was called before a successful InitLog.
        if (!isInit) return 1L
        val context = UnityPlayer.currentActivity?.applicationContext ?: return 6L
        val putLogInfo = TLogHelper.getPutLogInfo(params)
        if (putLogInfo == null) {
            TVLog.w(TAG, "ErrorParams")
            return 5L
        }

        // Single completion path for every outcome, so Unity always gets a result built from the
        // original params and this request's log data.
        val sendToUnity: (PutLogResult, eTag: String?, location: String?, errorMsg: String?) -> Unit =
            { result, eTag, location, msg ->
                TVLog.i(TAG, "putLog result:$result eTag:$eTag location:$location msg:$msg")
                TLogHelper.sendToUnity(
                    params,
                    TLogHelper.getResultInfo(params, putLogInfo.getLogData(), eTag, location, msg)
                )
            }
        // The upload result comes back through callbacks, so the 0 returned below does not mean
        // the upload succeeded.
        zipLog(
            context, putLogInfo.getStartDateMillis(),
            putLogInfo.getEndDateMillis(),
            { zipPath ->
                putToCos(
                    context,
                    putLogInfo.secret,
                    zipPath,
                    putLogInfo.getCosPath(),
                    sendToUnity
                )
            }, { result, msg ->
                sendToUnity(result, null, null, msg)
            })
        return 0L
    }

    internal fun putToCos(
        context: Context, secretBean: TLogHelper.SecretBean, zipPath: String,
        cosPath: String, function: (result: PutLogResult, eTag: String?, location: String?, errorMsg: String?) -> Unit
    ) {
        // Credentials are applied again on every call before uploading, taken from this request's
        // SecretBean.
        CosManager.initCos(
            context,
            secretBean.secretId,
            secretBean.secretKey,
            secretBean.token,
            secretBean.region,
            secretBean.expiredTime
        )
        // The fourth argument is true when expiredTime is already below currentTime. The last
        // callback handles an expired ticket and reports FailedCosSignOut.
        CosManager.upload(
            getSoftValue(secretBean.bucket), cosPath,
            zipPath,
            secretBean.expiredTime < secretBean.currentTime, {
                function(PutLogResult.Success, it.eTag, it.accessUrl, null)
                // The local zip is deleted only after a successful upload and after Unity has been
                // notified. A failed delete is logged and swallowed.
                runCatching {
                    DirUtils.delete(File(zipPath))
                }.onFailure {
                    TVLog.e(TAG, "del file error:${it.message}")
                }
            }, { code, msg ->
                TVLog.w(TAG, "cos upload onFailed code:$code msg:$msg zipPath:$zipPath")
                function(PutLogResult.FailedCosUpload, null, null, msg)
            }, null, {
                TVLog.w(TAG, "cos upload ticket is expired:$zipPath")
                function(PutLogResult.FailedCosSignOut, null, null, "cos upload ticket is expired")
            })
    }

    private fun zipLog(
        context: Context, startDate: Long, endDate: Long,
        onSuccess: (zipPath: String) -> Unit,
        onFailed: (result: PutLogResult, errorMsg: String) -> Unit,
    ) {
        // Flushes buffered TLog output so the newest entries are in the .xlog files before they
        // are zipped.
        TLog.flush()
        val dirByType = DirUtils.getDirByType(context, "xlog/tv")
        val fileNames = DirUtils.getFileNames(dirByType, ".xlog")
        val zipPaths = mutableListOf<String>()
        fileNames.forEach { fileName ->
            val date = fileName.replace("tv_", "").replace(".xlog", "")
            TLog.i(TAG, "$date data:${DataUtils.dateToMillis(date)}")
            TLog.i(TAG, "startDate:$startDate endDate:$endDate")
            if (DataUtils.containsDate(startDate, endDate, date)) {
                zipPaths.add("$dirByType/$fileName")
            }
        }
        TLog.i(TAG, "zipLog zipPaths:$zipPaths")
        // When no file matches, the run ends with FailedForEmpty and no zip is created.
        if (zipPaths.isEmpty()) {
            TLog.i(TAG, "zipLog zipPaths isEmpty!!!")
            onFailed(PutLogResult.FailedForEmpty, "android log file is empty!")
            return
        }
        // The zip folder is cleared before each run, so zips left by earlier runs, such as failed
        // uploads, do not pile up.
        val delResult = DirUtils.delete(File(DirUtils.getDir(context) + "/" + "xlog/zip/"))
        TLog.i(TAG, "zipLog del zip path:$delResult")
        // Naming the file by the current time in milliseconds keeps zips from successive runs
        // distinct.
        val zipFileName = "${System.currentTimeMillis()}.zip"
        val zipPath = DirUtils.getDir(context) + "/" + "xlog/zip/" + zipFileName
        DirUtils.zipFiles(zipPaths, zipPath)
        val zipFile = File(zipPath)
        TVLog.i(TAG, "zip path == ${zipPath}")
        TVLog.i(
            TAG,
            "exists " + zipFile.exists() + "  isDirectory " + zipFile.isDirectory + "  canRead " + zipFile.canRead()
        )
        TLog.i(TAG, "zipLog end length == ${zipFile.length()}")
        // onSuccess gets the path even if the zip is missing or empty. The checks above are only
        // logged.
        onSuccess(zipPath)
    }

    enum class PutLogResult(val value: Int) {
        Success(0),
        FailedForEmpty(1),
        FailedCosUpload(2),
        FailedCosSignOut(3),
    }
}
