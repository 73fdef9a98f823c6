/*
 * Routes JSON commands from Unity to Java-side modules by their "module" field and pushes messages
 * back to Unity. sendCommand hands each module to a handler that returns a Long status code.
 * sendCommandForResult handles only the galileo module and wraps its JSONObject reply in a
 * module/method/data envelope. initSDK stores the callback object and method names that
 * sendToUnity falls back to when the caller passes empty strings, and releaseSDK blanks them
 * again. Most handlers catch Throwable and return 1.
 */
package com.tencent.tv.core

import android.app.Activity
import com.tencent.tv.core.calendar.CalendarHelper
import com.tencent.tv.core.device.DeviceHolder
import com.tencent.tv.core.galileo.GaLiLeoUtils
import com.tencent.tv.core.galileo.NewGaLiLeoUtils
import com.tencent.tv.core.keyboard.SoftKeyboardUtils
import com.tencent.tv.core.log.TLogManager
import com.tencent.tv.core.log.TVLog
import com.tencent.tv.core.pay.MidasUtils
import com.tencent.tv.core.report.ReportUtils
import com.tencent.tv.core.sdk.SDKUtils
import com.tencent.tv.core.system.SystemUtils
import com.tencent.tv.core.utils.getSoftValue
import com.tencent.tv.core.utils.ThreadUtils
import com.tencent.tv.core.web.TVJSUtils
import com.unity3d.player.UnityPlayer
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object TVSDK {
    private const val TAG = "TVSDK"

    /**
     * Unity调用Java
     * module: 模块名称
     * method: 调用函数
     * data: 数据
     */
    @JvmStatic
    fun sendCommandForResult(params: String?): String {
        // An empty or null request returns "{}" without the module/method envelope.
        if (params.isNullOrEmpty()) return JSONObject().toString()
        val result: JSONObject
        val json = JSONObject(params)
        val module = json.optString("module")
        val method = json.optString("method").getSoftValue()
        val data = json.optJSONObject("data")?.toString()
        val dataStr = data.getSoftValue()
        // Only "galileo" is served here, through the new reporting path; any other module yields
        // {"statusCode":3,"errorMsg":"no Api impl"} inside the envelope.
        result = when (module) {
            MODULE_GALILEO -> gaLiLeo(method, dataStr)
            else -> createReturnData(3, "no Api impl")
        }
        // For example, {"module":"galileo","method":"m","data":{}} returns
        // {"module":"galileo","method":"m","data":<handler reply>}.
        return createReturnInfo(module, method, result)
    }

    /**
     * Unity调用Java
     * module: 模块名称
     * method: 调用函数
     * data: 数据
     */
    @JvmStatic
    fun sendCommand(params: String?): Long {
        // Status codes used across this object: 0 ok, 1 exception, 2 empty request, 3 unknown
        // module, 4 empty method/event/type, 5 empty params, 6 UI post not scheduled.
        if (params.isNullOrEmpty()) return 2
        val json = JSONObject(params)
        val module = json.optString("module")
        val method = json.optString("method").getSoftValue()
        val data = json.optJSONObject("data")?.toString()
        val dataStr = data.getSoftValue()
        // "galileo" reaches oldGaLiLeo here but gaLiLeo in sendCommandForResult, so the same
        // module name behaves differently by entry point. For "log", the method field is used as
        // the event name.
        val result: Long = when (module) {
            MODULE_MIDAS -> midasPay(dataStr)
            MODULE_RELEASE -> releaseSDK()
            MODULE_DEVICE -> device(dataStr)
            MODULE_GALILEO -> oldGaLiLeo(method, dataStr)
            MODULE_LOG -> log(method, dataStr)
            MODULE_SDK -> sdkHolder(method, dataStr)
            MODULE_KEYBOARD -> keyBoard(method, dataStr)
            MODULE_WEB -> tvWebHelper(method, dataStr)
            MODULE_SYSTEM_SET -> systemSet(method, dataStr)
            MODULE_CALENDAR -> calendarEvent(method, dataStr)
            MODULE_INIT -> initSDK(dataStr)
            else -> 3
        }
        // Logging happens after dispatch, so a handler that throws out of its own try leaves no
        // trace here.
        TVLog.d(TAG, "sendCommand params == \n$params")
        TVLog.d(TAG, "sendCommand result == $result")
        return result
    }

    private const val KEY_IS_DEBUG = "isDebug"


    private const val MODULE_INIT = "initSDK"

    private const val MODULE_RELEASE = "releaseSDK"

    /**
     * 初始化SDK
     * 参数：
     * gameCallObjName：unity回调对象名
     * gameCallObjMethod：unity回调方法名
     */
    @JvmStatic
    fun initSDK(params: String?): Long =
        try {
            // Missing keys read as "" or 0, so isDebug stays false and the web cache limit
            // defaults to 3.
            val json = JSONObject(params.getSoftValue())
            gameCallObjName = json.optString(KEY_GAME_CALL_OBJ_NAME)
            gameCallObjMethod = json.optString(KEY_GAME_CALL_OBJ_METHOD)
            isDebug = json.optInt(KEY_IS_DEBUG) == 1
            TVJSUtils.setCacheLimit(json.optInt("webCachePollLimit", 3))
            0
        } catch (e: Throwable) {
            TVLog.d(TAG, "initSDK exception", e)
            1
        }

    /**
     * 释放TVSDK
     */
    @JvmStatic
    fun releaseSDK(): Long =
        try {
            // After release, sendToUnity calls with empty obj or method fall back to empty names
            // until initSDK runs again.
            gameCallObjName = ""
            gameCallObjMethod = ""
            TVJSUtils.releaseAllWeb()
            SoftKeyboardUtils.removeKeyboardListener()
            // The web cache limit is reset to 0, unlike the default of 3 that initSDK applies.
            TVJSUtils.setCacheLimit(0)
            TVLog.release()
            TLogManager.isInit = false
            GaLiLeoUtils.clear()
            NewGaLiLeoUtils.clear()
            0
        } catch (e: Throwable) {
            TVLog.e(TAG, "releaseSDK exception", e)
            1
        }

    const val MODULE_LOG: String = "log"

    /**
     * 日志上报
     * event: 事件
     * params: 上报数据
     */
    @JvmStatic
    fun log(event: String?, params: String?): Long {
        try {
            // The event is checked before params, so a call missing both returns 4.
            if (event.isNullOrEmpty()) return 4
            if (params.isNullOrEmpty()) return 5
            return TLogManager.log(event, params)
        } catch (e: Throwable) {
            TVLog.e(TAG, "log exception", e)
            return 1
        }
    }

    const val MODULE_WEB: String = "tvWebHelper"

    /**
     * 管理WEB任务接口
     */
    @JvmStatic
    fun tvWebHelper(method: String?, params: String?): Long {
        TVLog.d(TAG, "method == $method ,params == $params")
        if (method.isNullOrEmpty()) return 4
        if (params.isNullOrEmpty()) return 5
        // The web work runs on the UI thread later. Its own result is only logged, so a return of
        // 0 means the work was posted, not that it succeeded.
        val handler = ThreadUtils.runOnUiThread {
            val result = runCatching {
                TVJSUtils.tvWebHelper(method, params)
            }.onFailure {
                TVLog.d(TAG, "tvWebHelper exception", it)
            }.getOrDefault(1L)
            TVLog.d(TAG, "tvWebHelper result = $result")
        }
        // A null return from ThreadUtils.runOnUiThread is reported as 6.
        return if (handler == null) {
            6
        } else {
            0
        }
    }

    private const val MODULE_CALENDAR = "calendarEvent"

    /**
     * 日历事件管理
     */
    @JvmStatic
    fun calendarEvent(type: String?, params: String? = null): Long {
        // Only the type is validated; params may be null and are passed through as is.
        try {
            if (type.isNullOrEmpty()) return 4
            return CalendarHelper.calendarEvent(type, params)
        } catch (e: Throwable) {
            TVLog.e(TAG, "calendarEvent exception", e)
        }
        return 1
    }

    const val MODULE_MIDAS: String = "midasPay"

    /**
     * 支付接口
     */
    @JvmStatic
    fun midasPay(params: String?): Long {
        try {
            // The empty check runs on the raw params, before getSoftValue is applied.
            if (params.isNullOrEmpty()) return 5
            return MidasUtils.callMidasPay(params.getSoftValue())
        } catch (e: Throwable) {
            TVLog.e(TAG, "midasPay exception", e)
        }
        return 1
    }

    const val MODULE_KEYBOARD: String = "keyboard"

    /**
     * 软键盘接口
     */
    @JvmStatic
    fun keyBoard(method: String, params: String?): Long {
        try {
            // There is no empty check on method or params here, unlike log and tvWebHelper;
            // validation is left to SoftKeyboardUtils.
            return SoftKeyboardUtils.keyboardPresenter(method, params)
        } catch (e: Throwable) {
            TVLog.e(TAG, "keyBoard exception", e)
        }
        return 1
    }

    const val MODULE_SYSTEM_SET: String = "systemSet"

    /**
     * 系统设置
     */
    @JvmStatic
    private fun systemSet(action: String, data: String?): Long {
        try {
            // Any Throwable from SystemUtils falls through to the shared return of 1.
            return SystemUtils.systemSet(action, data)
        } catch (e: Throwable) {
            TVLog.e(TAG, "systemSet exception", e)
        }
        return 1
    }

    const val MODULE_DEVICE: String = "device"

    /**
     * Reached only through sendCommand, with the data string after getSoftValue.
     */
    private fun device(params: String): Long {
        try {
            return DeviceHolder.device(params)
        } catch (e: Throwable) {
            TVLog.e(TAG, "device exception", e)
        }
        return 1
    }

    const val MODULE_SDK: String = "sdk"
    private fun sdkHolder(method: String, data: String): Long {
        try {
            return SDKUtils.sdkHolder(method, data)
        } catch (e: Throwable) {
            TVLog.e(TAG, "sdkHolder exception", e)
        }
        return 1
    }

    const val MODULE_GALILEO: String = "galileo"

    /**
     * 旧版数据上报接口
     */
    private fun oldGaLiLeo(method: String, data: String?): Long {
        try {
            // The data string is parsed here, so any parse failure is caught and returns 1.
            return GaLiLeoUtils.gaLiLeoHolder(method, JSONObject(data))
        } catch (e: Throwable) {
            TVLog.e(TAG, "gaLiLeo exception", e)
        }
        return 1
    }

    /**
     * 新版数据上报接口，返回处理结果
     */
    private fun gaLiLeo(method: String, data: String?): JSONObject {
        return try {
            // A failure returns {"statusCode":1,"errorMsg":"code throw"} instead of a status
            // number.
            NewGaLiLeoUtils.gaLiLeoHolder(method, JSONObject(data))
        } catch (e: Throwable) {
            TVLog.e(TAG, "gaLiLeo exception", e)
            createReturnData(1, "code throw")
        }
    }

    const val KEY_GAME_CALL_OBJ_NAME: String = "gameCallObjName"
    const val KEY_GAME_CALL_OBJ_METHOD: String = "gameCallObjMethod"

    /**
     * Set by initSDK to true only when the "isDebug" field equals 1.
     */
    var isDebug: Boolean = false

    /**
     * 上报事件
     */
    @JvmStatic
    fun report(
        appKey: String?,
        eventCode: String?,
        immediately: Boolean?,
        params: String?
    ): Long {
        return try {
            // The nullable immediately flag is passed through unchanged; the overload below always
            // passes true.
            ReportUtils.report(appKey, eventCode, immediately, params)
        } catch (e: Throwable) {
            TVLog.e(TAG, "report exception", e)
            1
        }
    }

    /**
     * 上报事件
     */
    @JvmStatic
    fun report(appKey: String?, eventCode: String?, params: String?): Long {
        return try {
            ReportUtils.report(appKey, eventCode, true, params)
        } catch (e: Throwable) {
            TVLog.e(TAG, "report exception", e)
            1
        }
    }

    /**
     * Builds the {"statusCode","errorMsg"} reply shape; msg defaults to "".
     */
    fun createReturnData(code: Long, msg: String = ""): JSONObject =
        JSONObject().put("statusCode", code).put("errorMsg", msg)

    private fun createReturnInfo(module: String, method: String, data: JSONObject): String =
        JSONObject().put("module", module).put("method", method).put("data", data).toString()

    /**
     * Fallback Unity target names, set by initSDK and cleared by releaseSDK.
     */
    private var gameCallObjName = ""
    private var gameCallObjMethod = ""


    /**
     * 触发Unity回调函数
     * obj: Unity对象名，为空时使用初始化时传入的对象名
     * method: Unity方法名，为空时使用初始化时传入的方法名
     * module: 回调的模块
     * event: 回调的方法
     * data: 回调的数据
     */
    fun sendToUnity(
        obj: String,
        method: String,
        module: String,
        event: String,
        data: JSONObject?
    ) {
        // Same envelope shape as createReturnInfo, with event placed under "method".
        val msg =
            JSONObject().put("module", module).put("method", event).put("data", data).toString()
        TVLog.d(TAG, "obj == ${obj.ifEmpty { gameCallObjName }} ,method == ${method.ifEmpty {
            gameCallObjMethod
        }} ,msg == $msg")
        // The demo path is tried first, and UnitySendMessage runs only when sendDemo returns
        // false. A reflection exception skips the Unity send as well and is only logged.
        runCatching {
            val sendDemo = sendDemo(
                msg,
                obj.ifEmpty { gameCallObjName },
                method.ifEmpty { gameCallObjMethod })
            if (!sendDemo) UnityPlayer.UnitySendMessage(
                obj.ifEmpty { gameCallObjName },
                method.ifEmpty { gameCallObjMethod },
                msg
            )
        }.onFailure {
            TVLog.e(TAG, "sendToUnity error obj == $obj ,method == $method ,msg == $msg", it)
        }
    }

    /**
     * demo包下通过反射直接调用目标类的方法，不经过Unity
     */
    private fun sendDemo(msg: String, obj: String, method: String): Boolean {
        // The demo route is chosen when the current Unity activity's package name contains "demo".
        val isDemo = UnityPlayer.currentActivity?.packageName?.contains("demo").getSoftValue()
        if (isDemo) {
            // obj is taken as a class name, and method must accept a single String. A fresh
            // instance is created through the no-argument constructor on every call.
            val forObject = Class.forName(obj)
            val m = forObject.getMethod(method, String::class.java)
            m.invoke(forObject.newInstance(), msg)
        }
        return isDemo
    }

    /**
     * Reads UnityPlayer.currentActivity on each access rather than caching it.
     */
    val unityActivity: Activity? get() = UnityPlayer.currentActivity
}
