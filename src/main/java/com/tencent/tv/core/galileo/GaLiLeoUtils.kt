/*
 * Bridges JSON commands from the Unity side to the Galileo OpenTelemetry SDK. gaLiLeoHolder maps a
 * method name to initialization, log emission, span actions or a span info lookup, and each
 * returns a numeric code from RESULT. initGalileo sets the object-wide state: the SDK instance and
 * the game object and method names that receive callbacks. It must run first, or log and span
 * calls report ERROR_UN_INIT. Many outcomes are also sent back as JSON through callback, and clear
 * flushes both providers and resets that state.
 */
package com.tencent.tv.core.galileo

import com.tencent.galileo.android.sdk.GalileoAndroidSdk
import com.tencent.opentelemetry.api.common.Attributes
import com.tencent.opentelemetry.context.Context
import com.tencent.opentelemetry.sdk.resources.Resource
import com.tencent.opentelemetry.sdk.trace.samplers.Sampler
import com.tencent.tv.core.TVSDK
import com.tencent.tv.core.log.TVLog
import org.json.JSONObject

object GaLiLeoUtils {

    private const val TAG = "GaLiLeoUtils"

    // 调用GaLiLeo的方法，比如初始化
    private const val METHOD_INIT = "InitGalileo"

    // 调用GaLiLeo的上报方法
    private const val METHOD_LOG = "LogAction"

    // 调用GaLiLeo插桩的方法
    private const val METHOD_SPAN = "SpanAction"

    // 获取插桩信息的方法
    private const val METHOD_GET_SPAN = "GetSpanInfo"

    // METHOD_LOG的回调方法
    private const val METHOD_LOG_CALLBACK = "LogReportedCallback"

    // METHOD_SPAN的回调方法
    private const val METHOD_SPAN_CALLBACK = "SpanActionCallback"

    // METHOD_GET_SPAN的回调方法
    private const val METHOD_SPAN_GET_CALLBACK = "SpanInfoCallback"

    // GaLiLeo插桩SDK
    private var sdk: GalileoAndroidSdk? = null
    // 接收回调的游戏对象名
    private var gameObj = ""
    // 接收回调的游戏对象方法名
    private var gameCallback = ""

    /**
     * @param method
     * @param data
     * [METHOD_INIT], 创建实例
     * [METHOD_LOG],上报
     * [METHOD_SPAN], 插桩开始，插桩结束
     * [METHOD_GET_SPAN], 获取插桩信息
     * @return，调用的返回码，见 [RESULT]
     */
    fun gaLiLeoHolder(method: String, data: JSONObject): Long {
        // Any unrecognised method name falls through to ERROR_LOG (3), whichever feature it was
        // meant for.
        return when (method) {
            METHOD_INIT -> initGalileo(data)
            METHOD_LOG -> logAction(data)
            METHOD_SPAN -> span(data)
            METHOD_GET_SPAN -> spanInfoCallback(data)
            else -> RESULT.ERROR_LOG
        }
    }

    /**
     * 统一上报接口
     */
    private fun logAction(data: JSONObject): Long {
        // Without an SDK this sends LogReportedCallback with code 2 and returns 2.
        val logProvider = sdk?.logProvider ?: return logCallback(RESULT.ERROR_UN_INIT, "Un Init")
        val logSinkName = data.optString("logSinkName")

        // A blank sink name returns 3 directly, with no callback sent.
        if (logSinkName.isBlank()) {
            return RESULT.ERROR_LOG
        }

        val logBuilder = logProvider
                .get(logSinkName)
                .logBuilder()
                .setBody(data.optString(KEYS.body))
                .setSeverity(EnumAdapter.getSeverity(data.optInt(KEYS.severity)))
                .setSeverityText(data.optString(KEYS.severityText))

        // traceID and spanID are always added, as empty strings when the payload lacks them,
        // because optString defaults to "".
        val attrs = Attributes.builder()
        attrs.put("traceID", data.optString(KEYS.traceId))
        attrs.put("spanID", data.optString(KEYS.spanId))
        val attributes = data.optJSONObject(KEYS.attributes)
        if (attributes != null) {
            val it = attributes.keys()
            while (it.hasNext()) {
                val key = it.next()
                // Every value is read with optString, so a number such as 5 is stored as the text
                // "5".
                attrs.put(key, attributes.optString(key))
            }
        }
        logBuilder.setAttributes(attrs.build())
        // The record is emitted under the current OpenTelemetry context, and success is reported
        // to the caller as 200.
        logBuilder.setContext(Context.current()).emit()
        return logCallback(RESULT.SUCCESS, "SUCCESS")
    }


    /**
     * action: 0 创建插桩，1 添加事件，2 结束插桩，3 设置属性
     */
    private fun span(data: JSONObject): Long {

        // action is read before the SDK check so that even the un-initialised callback carries it;
        // a missing action reads as 0, which means create.
        val action = data.optInt(KEYS.action)
        val instance = sdk
                ?: return spanCallback(action, RESULT.ERROR_UN_INIT, "Un Init")

        // Only actions 0 to 3 are accepted; for example, 4 or -1 produce callback code 4.
        if(action > 3 || action < 0) {
            return spanCallback(action, RESULT.ERROR_SPAN, "span action is invalidated")
        }

        val spanName = data.optString(KEYS.spanName)
        // A blank span name returns 4 with no callback.
        if (spanName.isBlank()) {
            return RESULT.ERROR_SPAN
        }

        // A span already registered under the name is reused, even for action 0. Only action 0
        // creates a span when none is found. For example, action 2 on an unknown name ends in a
        // callback with code 4 and "span is null name: <name>".
        var spanData = SpanProvider.getInstance().getSpanByName(spanName)
                ?: (if (action == 0) {
                    SpanProvider.getInstance().newSpan(instance, data)
                } else null)
                // 其它场景创建失败，则处理完成，后续将结束
                ?: return spanCallback(action, RESULT.ERROR_SPAN, "span is null name: $spanName")
        val span = spanData.span

        // Attributes are applied whatever the action is. Only action 3 treats missing or empty
        // attributes as an error.
        val attributes = data.optJSONObject(KEYS.attributes)
        if (attributes != null && attributes.length() > 0) {
            val builder = Attributes.builder()

            val it = attributes.keys()
            while (it.hasNext()) {
                val key = it.next()
                builder.put(key, attributes.optString(key))
            }

            span.setAllAttributes(builder.build())
        }else if(action == 3) {
            return spanCallback(action, RESULT.ERROR_SPAN, "span setAllAttributes attr is null")
        }

        // Events can also ride along with any action. With a name and attributes the event carries
        // them, and with a name alone it is added bare. A blank name only fails the call when the
        // action is 1.
        val event = data.optJSONObject(KEYS.event)
        if (event != null && event.length() > 0) {

            val eventName = event.optString(KEYS.eventName)
            val eventAttr = event.optJSONObject(KEYS.eventAttr)

            if (!eventName.isBlank() && eventAttr != null && eventAttr.length() > 0) {
                val builder = Attributes.builder()
                val it = eventAttr.keys()
                while (it.hasNext()) {
                    val key = it.next()
                    builder.put(key, eventAttr.optString(key))
                }
                span.addEvent(eventName, builder.build())
            } else if(!eventName.isBlank()){
                span.addEvent(eventName)
            } else if(action == 1) {
                return spanCallback(action, RESULT.ERROR_SPAN, "span addEvent eventName is null")
            }
        }

        // Ending sets a status only when endStatus is present, and the description comes from the
        // "endMsg" field. The span is then removed from SpanProvider, so a later action 0 with the
        // same name goes through newSpan again.
        if (action == 2) {
            if (data.has(KEYS.endStatus)) {
                span.setStatus(
                        EnumAdapter.getEndStatus(data.optInt(KEYS.endStatus)),
                        data.optString(KEYS.endError)
                )
            }
            span.end()

            SpanProvider.getInstance().remove(spanData)
        }

        return spanCallback(action, RESULT.SUCCESS, "SUCCESS")
    }


    /**
     * 创建GaLiLeo插桩实例
     */
    private fun initGalileo(data: JSONObject): Long {
        // The callback target is stored before any validation, so a failed init still redirects
        // later callbacks.
        gameObj = data.optString(KEYS.gameCallObjName)
        gameCallback = data.optString(KEYS.gameCallObjMethod)

        var builder = GalileoAndroidSdk.builder()

        val target = data.optString(KEYS.target)
        // target and samplingRate are both required, and optDouble yields NaN when samplingRate is
        // missing or not numeric. Failure returns 1 without sending any callback.
        if (target.isEmpty()) return RESULT.ERROR_INIT

        val samplingRate = data.optDouble(KEYS.samplingRate)
        if (samplingRate.isNaN()) return RESULT.ERROR_INIT

        val unityActivity = TVSDK.unityActivity
        // environment 1 selects "Development", and any other value, including a missing one,
        // selects "Production". The parent-based ratio sampler samples new root traces at
        // samplingRate, so 0.1 keeps about one in ten, while child spans follow their parent's
        // decision.
        builder = builder.target(target)
                .namespace(if(data.optInt(KEYS.environment) == 1) "Development" else "Production")
                .sampler(Sampler.parentBased(Sampler.traceIdRatioBased(samplingRate)))
                .envName(data.optString(KEYS.envName, "test"))
                .endpoint(data.optString(KEYS.endpoint, "https://galileotelemetry.tencent.com"))
                .enableDelayExport(true, unityActivity?.application)
                .startDelayExportTimeSecond(5)
                .isEncrypted(true)

        // The resource, trace resource and log resource maps are built the same way: values are
        // stringified, and an absent key yields an empty resource.
        val resourceBuilder = Resource.builder()
        val resource = data.optJSONObject(KEYS.resource)
        if (resource != null) {
            val it = resource.keys()
            while (it.hasNext()) {
                val key = it.next()
                resourceBuilder.put(key, resource.optString(key))
            }
        }

        builder = builder.resource(resourceBuilder.build())

        val traceBuilder = Resource.builder()
        val traceResource = data.optJSONObject(KEYS.traceResource)
        if (traceResource != null) {
            val it = traceResource.keys()
            while (it.hasNext()) {
                val key = it.next()
                traceBuilder.put(key, traceResource.optString(key))
            }
        }
        builder = builder.traceResource(traceBuilder.build())

        val logBuilder = Resource.builder()
        val logResource = data.optJSONObject(KEYS.logResource)
        if (logResource != null) {
            val it = logResource.keys()
            while (it.hasNext()) {
                val key = it.next()
                logBuilder.put(key, logResource.optString(key))
            }
        }
        builder = builder.logResource(logBuilder.build())
                .setLogger(GaLiLeoLogAdapter())

        // Assigning here replaces any earlier instance; only clear flushes the providers.
        sdk = builder.build()

        return RESULT.SUCCESS
    }

    /**
     * The callback also returns the code, so callers can report and return in one expression.
     */
    private fun logCallback(code: Long, msg: String) : Long {
        callback(METHOD_LOG_CALLBACK, JSONObject()
                .put(KEYS.statusCode, code)
                .put(KEYS.errorMsg, msg)
        )
        return code
    }

    /**
     * The action goes into the payload so the receiver can tell which span operation this result
     * belongs to.
     */
    private fun spanCallback(action: Int, code: Long, msg: String) : Long {
        callback(METHOD_SPAN_CALLBACK, JSONObject()
                .put(KEYS.action, action)
                .put(KEYS.statusCode, code)
                .put(KEYS.errorMsg, msg)
        )
        return code
    }

    /**
     * A non-blank spanId takes precedence over spanName, and when both are blank the lookup yields
     * null.
     */
    private fun spanInfoCallback(data: JSONObject) : Long {
        val name = data.optString(KEYS.spanName)
        val id = data.optString(KEYS.spanId)

        val spanData = if(id.isNotBlank()) {
                    SpanProvider.getInstance().getSpanById(id)
                } else if(name.isNotBlank()){
                    SpanProvider.getInstance().getSpanByName(name)
                } else null

        val json = JSONObject()
        if (spanData == null) {
            json.put(KEYS.statusCode, RESULT.ERROR_SPAN)
                    .put(KEYS.errorMsg, "span is null")
        }else{
            spanData.getJsonInfo(json)
        }
        callback(METHOD_SPAN_GET_CALLBACK, json)
        // A miss returns 4; a hit returns whatever statusCode getJsonInfo wrote, or 0 if it wrote
        // none.
        return json.optLong(KEYS.statusCode)
    }

    private fun callback(method: String, data: JSONObject) {
        // Every callback goes to the names stored by initGalileo, tagged "galileo" plus the
        // callback method name.
        TVSDK.sendToUnity(gameObj, gameCallback, "galileo", method, data)
    }

    /**
     * 清理插桩数据，刷新上报并释放实例
     */
    fun clear() {
        // Spans are cleared first, then both providers are flushed, then the state is reset. If
        // any step throws, the Throwable is logged and the steps after it are skipped.
        try{
            SpanProvider.getInstance().clear()
            sdk?.tracerProvider?.forceFlush()
            sdk?.logProvider?.forceFlush()
            gameObj = ""
            gameCallback = ""
            sdk = null
        }catch (e: Throwable) {
            TVLog.e(TAG, "clear exception", e)
        }
    }

    /**
     * These are the JSON field names used in both directions. eventName and eventAttr are read
     * inside the nested event object, and endError reads the field "endMsg".
     */
    private object KEYS {
        // GaLiLeo 数据上报端点
        const val endpoint = "endpoint"
        const val target = "target"
        const val environment = "environment"
        const val region = "region"

        // 采样率
        const val samplingRate = "samplingRate"

        const val instance = "instance"

        const val envName = "envName"

        const val containerName = "containerName"

        // 用于插桩的resource
        const val resource = "resource"

        // 用于trace上报的resource
        const val traceResource = "traceResource"

        // 用于日志上报的resource
        const val logResource = "logResource"

        const val gameCallObjName = "gameCallObjName"
        const val gameCallObjMethod = "gameCallObjMethod"

        const val statusCode = "statusCode"

        const val errorMsg = "errorMsg"

        const val action = "action"

        const val spanName = "spanName"
        const val spanId = "spanId"

        const val body = "body"
        const val severity = "severity"
        const val severityText = "severityText"
        const val traceId = "traceId"
        const val attributes = "attributes"
        const val endStatus = "endStatus"
        const val endError = "endMsg"

        const val event = "event"
        const val eventName = "name"
        const val eventAttr = "attributes"


    }

    /**
     * Return codes are shared by gaLiLeoHolder and the statusCode field of callbacks: 200 means
     * success and the small values identify the failing stage.
     */
    private object RESULT {
        // 初始化失败
        const val ERROR_INIT = 1L

        // 调用成功
        const val SUCCESS = 200L

        // 未初始化
        const val ERROR_UN_INIT = 2L

        // 上报失败
        const val ERROR_LOG = 3L

        // 插桩失败
        const val ERROR_SPAN = 4L

    }
}
