/*
 * Turns JSON parameter strings from the game side into typed records for setting up logging and
 * uploading logs, and reports upload results back to Unity. getInitInfo fills most settings from
 * the constants declared here and reads only the debug flag and log level from the caller.
 * getPutLogInfo pulls the storage credentials and date range. PutLogInfo then derives the upload
 * object path and the date label. getResultInfo builds the reply JSON that sendToUnity passes to
 * TVSDK under the PutLogResult event.
 */
package com.tencent.tv.core.log

import android.content.Context
import com.tencent.tv.core.TVSDK
import com.tencent.tv.core.utils.DirUtils
import com.tencent.tv.core.utils.DataUtils.dateToMillis
import com.tencent.tv.core.utils.getSoftValue
import com.tencent.tv.core.utils.DataUtils.todayDate
import org.json.JSONObject

object TLogHelper {
    const val TAG = "TLogManager"
    /**
     * Passed unchanged as InitInfo.pubKey by getInitInfo.
     */
    private const val LOG_PUB_KEY =
        "cf99c5b0eb0bb8e92cee5739db09078fd175909603cd92bc16310095fb7f9489b3016cd07e141ebe114327df676c5d3a5463f25af9d93216be9a7f1bb91400b8"
    private const val KEY_EVENT_NAME = "PutLogResult"

    const val SDK_TAG = "AndroidTV_"
    const val LOG_DIR = "tv"
    const val NAME_PREFIX = "tv" //log name
    private const val CACHE_DIR = "cache"
    const val LOG_SUFFIX = ".xlog"
    /**
     * Filled in order with the end date, the open id and a seconds timestamp.
     */
    private const val COS_PATH = "user_log/%s/%s_%s_android.zip"

    const val ZIP_PATH = "/xlog/zip/"
    const val ZIP_SUFFIX = ".zip"

    const val KEY_TAG = "tag"
    const val KEY_LEVEL = "level"
    const val KEY_MSG = "msg"
    const val KEY_NEED_PRINT = "needPrint"

    data class InitInfo(
        val debug: Boolean,
        //日志文件前缀
        val commonTag: String,
        val logLevel: Int,
        //日志文件路径
        val logDir: String,
        //日志文件名
        val namePrefix: String,
        //加密信息
        val pubKey: String,
        //日志缓存目录
        val cacheDir: String,
        //SDK根路径
        val rootDir: String,
        //日志最大保存天数
        val maxLiveDays: Int,
    )

    /**
     * Logs and returns null if params is not valid JSON or the root directory lookup throws. Debug
     * is on only when isDebug is the exact string "1", and a missing log_level falls back to 2.
     */
    fun getInitInfo(context: Context, params: String): InitInfo? {
        return try {
            val json = JSONObject(params)
            InitInfo(
                debug = json.optString("isDebug") == "1",
                commonTag = SDK_TAG,
                logLevel = json.optInt("log_level", 2),
                logDir = LOG_DIR,
                namePrefix = NAME_PREFIX,
                pubKey = LOG_PUB_KEY,
                cacheDir = CACHE_DIR,
                rootDir = DirUtils.getDir(context).getSoftValue(),
                maxLiveDays = 30
            )
        } catch (e: Throwable) {
            TVLog.e(TAG, "init failed  initInfo exception == $params", e)
            null
        }
    }

    data class PutLogInfo(
        private val startTime: String,
        private val endTime: String,
        private val openId: String,
        val secret: SecretBean
    ) {
        /**
         * Each call takes a fresh timestamp, so repeated calls give different paths. Example:
         * endTime "E", openId "O" and 5000 ms give user_log/E/O_5_android.zip. An empty endTime
         * leaves that folder segment empty.
         */
        fun getCosPath(): String {
            val timestamp = System.currentTimeMillis() / 1000
            return COS_PATH.format(endTime, openId.getSoftValue(), timestamp)
        }

        /**
         * Builds a label from whichever dates are present. "a" and "b" give "a~b", two equal dates
         * give one date, one non-empty side gives that side, and both empty give todayDate().
         */
        fun getLogData(): String {
            return if (startTime.isNotEmpty() && endTime.isNotEmpty()) {
                if (startTime == endTime) {
                    startTime
                } else {
                    "$startTime~$endTime"
                }
            } else if (startTime.isNotEmpty()) {
                startTime
            } else if (endTime.isNotEmpty()) {
                endTime
            } else {
                todayDate()
            }
        }

        fun getStartDateMillis() = dateToMillis(startTime)
        fun getEndDateMillis() = dateToMillis(endTime)
    }

    data class SecretBean(
        var token: String,
        var secretId: String,
        var secretKey: String,
        var region: String,
        var bucket: String,
        //有效时间
        var expiredTime: Long,
        //当前时间
        var currentTime: Long
    )

    /**
     * Returns null when "secret" is missing or empty. Unlike getInitInfo there is no try here, so
     * malformed params or a malformed secret string throws to the caller. Missing secret fields
     * become "" or 0 through the opt getters.
     */
    fun getPutLogInfo(params: String): PutLogInfo? {
        val json =
            JSONObject(params)

        val secret = json.optString("secret")
        if (secret.isEmpty()) {
            return null
        }

        val secretJson = JSONObject(secret)
        val secretBean =
            secretJson.let {
                SecretBean(
                    token = it.optString("token"),
                    secretId = it.optString("secret_id"),
                    secretKey = it.optString("secret_key"),
                    region = it.optString("region"),
                    bucket = it.optString("bucket"),
                    expiredTime = it.optLong("expired_time"),
                    currentTime = it.optLong("current_time"),
                )
            }
        val startTime = json.optString("startTime")
        val endTime = json.optString("endTime")

        val openId = json.optString("openId")

        return PutLogInfo(
            startTime = startTime,
            endTime = endTime,
            openId = openId,
            secret = secretBean
        )
    }

    /**
     * Missing callback object name or method become empty strings. Parse and send failures are
     * logged and swallowed, so callers get no signal.
     */
    fun sendToUnity(params: String, value: JSONObject) {
        try {
            val json = JSONObject(params)
            val gameCallObjName =
                json.optString("gameCallObjName")
            val gameCallObjMethod =
                json.optString("gameCallObjMethod")

            TVSDK.sendToUnity(gameCallObjName, gameCallObjMethod, "log", KEY_EVENT_NAME, value)
        } catch (e: Throwable) {
            TVLog.e(TAG, "sendToUnity exception", e)
        }
    }

    /**
     * Starts from a copy of the caller's params so their fields are echoed back; unparsable params
     * start an empty object. In org.json, putting a null value removes the key, so unset results
     * are omitted rather than written as null.
     */
    fun getResultInfo(
        params: String, logData: String,
        eTag: String? = null,
        location: String? = null,
        msg: String? = null
    ): JSONObject {
        val json = try {
            JSONObject(params)
        } catch (e: Throwable) {
            JSONObject()
        }

        json.put("e_tag", eTag)
        json.put("location", location)
        json.put("msg", msg)
        json.put("log_date", logData)
        return json
    }

    const val EVENT_PUT = "PutLog"

    const val EVENT_PRINT = "PrintLog"

    const val EVENT_INIT = "InitLog"
}
