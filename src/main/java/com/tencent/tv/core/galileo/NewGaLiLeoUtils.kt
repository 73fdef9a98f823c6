/*
 * Routes JSON requests from a Unity bridge into a Galileo telemetry SDK. gaLiLeoHolder picks
 * initialization, log emission, a span action or a span lookup by method name, and each path
 * answers with a JSON result from TVSDK.createReturnData carrying a RESULT code. initGalileo must
 * run first: it stores the built SDK in the private sdk field, and until then logAction and span
 * return ERROR_UN_INIT. Spans persist between calls through SpanProvider and are found by name or
 * id. clear flushes the providers, empties that cache and drops the SDK, so initialization has to
 * be repeated afterwards.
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

object NewGaLiLeoUtils {

    private const val TAG = "GaLiLeoUtils"

    /**
     * unity组件导出的方法名
     */
    private const val METHOD_INIT = "InitGalileo"

    private const val METHOD_LOG = "LogAction"

    private const val METHOD_GET_SPAN = "GetSpanInfo"

    private const val METHOD_SPAN = "SpanAction"

    private var gameObj = ""
    private var gameCallback = ""

    /**
     * Entry point for the bridge; the returned JSONObject is the whole answer to the caller.
     */
    fun gaLiLeoHolder(method: String, data: JSONObject): JSONObject {
        when (method) {
            METHOD_INIT -> {
                return initGalileo(data)
            }
            METHOD_LOG -> {
                return logAction(data)
            }
            METHOD_GET_SPAN -> {
                return spanInfoCallback(data)
            }
            METHOD_SPAN -> {
                return span(data)
            }
            else -> {
                // An unrecognised method name reuses ERROR_LOG (3) with an empty description
                // rather than a dedicated code.
                return createReturnInfo(RESULT.ERROR_LOG, "")
            }
        }
    }

    /**
     * @param data JSONObject LogAction
     */
    private fun logAction(data: JSONObject): JSONObject {
        // Reads the mutable field once so the rest of the method works on one value even if clear
        // resets the field meanwhile.
        val sdk = sdk
        val provider = sdk?.logProvider ?: return createReturnInfo(RESULT.ERROR_UN_INIT, "Un Init")
        // A missing or blank sink name is rejected before any provider lookup.
        val sinkName = data.optString("logSinkName").takeIf {
            it.isNotBlank()
        } ?: return createReturnInfo(RESULT.ERROR_LOG, "")

        val builder = provider.get(sinkName).logBuilder().apply {
            setBody(data.optString("body"))
            setSeverity(EnumAdapter.getSeverity(data.optInt("severity")))
            setSeverityText(data.optString("severityText"))
        }.let {
            val attributes = Attributes.builder()
            // traceID and spanID are always added, as empty strings when the request omits them,
            // because optString falls back to "".
            attributes.put("traceID", data.optString("traceId"))
            attributes.put("spanID", data.optString("spanId"))

            // Every custom value is read with optString, so numbers and booleans arrive as their
            // text form.
            data.optJSONObject("attributes")?.let { item ->
                item.keys().forEach { key ->
                    attributes.put(key, item.optString(key))
                }
            }
            it.setAttributes(attributes.build())
            it
        }.setContext(Context.current()).emit()
        return createReturnInfo(RESULT.SUCCESS)
    }

    /**
     * @param data JSONObject span
     */
    private fun span(data: JSONObject): JSONObject {
        // Action 0 creates a span, 1 adds an event, 2 ends the span and 3 sets attributes. A
        // missing action reads as 0 through optInt.
        val action = data.optInt("action")
        val sdk = sdk
            ?: return spanCallback(action, RESULT.ERROR_UN_INIT, "Un Init")
        (action <= 3 && action >= 0)
            .takeIf { it } ?: return spanCallback(action, RESULT.ERROR_SPAN, "span action is invalidated")
        // Unlike the other span failures, a blank name returns ERROR_SPAN without the action
        // field.
        val spanName = data.optString("spanName").takeIf {
            it.isNotBlank()
        } ?: return createReturnInfo(RESULT.ERROR_SPAN)

        // 如果span有缓存则取缓存中的span
        var span = SpanProvider.getInstance().getSpanByName(spanName)
        // Only action 0 creates a span when none is cached under this name. Any other action on an
        // unknown name falls through to the error at the end. An action 0 on a cached name reuses
        // that span instead of creating a second one.
        if (span == null) {
            // 创建一个新的span
            span = if (action == 0) {
                SpanProvider.getInstance().newSpan(sdk, data)
            } else {
                null
            }
        }

        // Attributes and events are applied for every action, so an action 0 can set attributes at
        // creation and an action 2 can add a final event before ending.
        if (span != null) {
            // 设置全部的span attribute
            val spanAttributes = data.optJSONObject("attributes")
            if (spanAttributes != null && spanAttributes.length() > 0) {
                val attributes = Attributes.builder()
                spanAttributes.keys().forEach { key ->
                    attributes.put(key, spanAttributes.optString(key))
                }
                span.span.setAllAttributes(attributes.build())
            } else if (action == 3) {
                // An empty or missing attribute object is an error only for action 3; other
                // actions simply skip it.
                return spanCallback(action, RESULT.ERROR_SPAN, "span setAllAttributes attr is null")
            }

            // 添加事件及事件attribute
            data.optJSONObject("event")?.let {
                // A name with attributes gives an attributed event and a name alone gives a plain
                // one. A blank name is an error only for action 1. An action 1 request with no
                // event object, or an empty one, skips this block and still reports success.
                if (it.length() > 0) {
                    val eventName = it.optString("name")
                    val eventAttr = it.optJSONObject("attributes")
                    if (eventName.isNotBlank() && eventAttr != null && eventAttr.length() > 0) {
                        val attributes = Attributes.builder()
                        eventAttr.keys().forEach { key ->
                            attributes.put(key, eventAttr.optString(key))
                        }
                        span.span.addEvent(eventName, attributes.build())
                    } else if (eventName.isNotBlank()) {
                        span.span.addEvent(eventName)
                    } else if (action == 1){
                        return spanCallback(action, RESULT.ERROR_SPAN, "span addEvent eventName is null")
                    }
                }
            }

            // 结束span
            if (action == 2) {
                // The status is set only when endStatus is present; endMsg defaults to an empty
                // string.
                if (data.has("endStatus")) {
                    span.span.setStatus(
                        EnumAdapter.getEndStatus(data.optInt("endStatus")),
                        data.optString("endMsg")
                    )
                }
                span.span.end()
                // Dropping the ended span from the cache makes later lookups by this name miss, so
                // a new action 0 starts a fresh span.
                SpanProvider.getInstance().remove(span)
            }

            // Span details go into a nested spanInfo object here, whereas spanInfoCallback writes
            // them into the response itself.
            return createReturnInfo(RESULT.SUCCESS).put("spanInfo", span.getJsonInfo(JSONObject()))
        }

        return spanCallback(action, RESULT.ERROR_SPAN, "span is null name: $spanName")
    }

    /**
     * 初始化GaLiLeo
     * @param data JSONObject InitGalileo
     */
    private fun initGalileo(data: JSONObject): JSONObject {
        // These are stored before the target check, so a failed init still overwrites them.
        gameObj = data.optString("gameCallObjName")
        gameCallback = data.optString("gameCallObjMethod")
        val builder = GalileoAndroidSdk.builder()
        // An empty target returns ERROR_INIT before the assignment runs, so sdk keeps whatever
        // value it already had.
        sdk = (data.optString("target").takeIf { it.isNotEmpty() } ?: run  {
            return createReturnInfo(RESULT.ERROR_INIT)
        }).let {
            builder.target(it)
        }.let {
            it.namespace(
                when(data.optInt("environment")) {
                    1 -> "Development"
                    else -> "Production"
                }
            )
        }.let {
            val samplingRate = data.optDouble("samplingRate")
            // optDouble yields NaN when samplingRate is missing or not numeric. A rate of 0.1
            // keeps about a tenth of root traces, and parentBased makes child spans follow their
            // parent's decision.
            if (samplingRate.isNaN()) return createReturnInfo(RESULT.ERROR_INIT)
            val sampler = Sampler.parentBased(Sampler.traceIdRatioBased(samplingRate))
            it.sampler(sampler)
        }.let {
            it.envName(data.optString("envName", "test"))
        }.let {
            val endpoint = data.optString("endpoint", "https://galileotelemetry.tencent.com")
            it.endpoint(endpoint)
        }.let {
            it.enableDelayExport(true, TVSDK.unityActivity?.application).startDelayExportTimeSecond(5)
        }.let {
            it.isEncrypted(true)
        }.let {
            // Each of the three resource blocks copies an optional object as string values; a
            // missing object gives an empty resource.
            val resource = Resource.builder()
            data.optJSONObject("resource")?.let { res ->
                res.keys().forEach { key ->
                    resource.put(key, res.optString(key))
                }
            }
            it.resource(resource.build())
        }.let {
            val resource = Resource.builder()
            data.optJSONObject("traceResource")?.let { res ->
                res.keys().forEach { key ->
                    resource.put(key, res.optString(key))
                }
            }
            it.traceResource(resource.build())
        }.let {
            val resource = Resource.builder()
            data.optJSONObject("logResource")?.let { res ->
                res.keys().forEach { key ->
                    resource.put(key, res.optString(key))
                }
            }
            it.logResource(resource.build())
        }.let {
            it.setLogger(GaLiLeoLogAdapter())
        }.build()

        return createReturnInfo(RESULT.SUCCESS)
    }

    /**
     * @param data JSONObject GetSpanInfo
     */
    private fun spanInfoCallback(data: JSONObject): JSONObject {
        val spanName = data.optString("spanName")
        val spanId = data.optString("spanId")

        // When both are given, spanId takes precedence over spanName.
        val span = if (spanId.isNotBlank()) {
            SpanProvider.getInstance().getSpanById(spanId)
        } else if (spanName.isNotBlank()) {
            SpanProvider.getInstance().getSpanByName(spanName)
        } else {
            null
        }

        // A missing span or a request without id or name both end in ERROR_SPAN with "span is
        // null".
        return span?.getJsonInfo(createReturnInfo(RESULT.SUCCESS)) ?: createReturnInfo(RESULT.ERROR_SPAN, "span is null")
    }

    /**
     * Echoing the action lets the caller match a failure to the request that caused it.
     */
    private fun spanCallback(action: Int, result: Long, errorMsg: String): JSONObject {
        return createReturnInfo(result, errorMsg).put("action", action)
    }

    /**
     * 获取传出值的统一封装
     *
     * @param result Long
     * @param description String
     * @return JSONObject
     */
    private fun createReturnInfo(result: Long, description: String = ""): JSONObject {
        return TVSDK.createReturnData(result, description)
    }

    /**
     * Afterwards logAction and span report ERROR_UN_INIT until initGalileo runs again. Throwables
     * are caught so teardown problems are only logged.
     */
    fun clear() {
        try {
            SpanProvider.getInstance().clear()
            sdk?.tracerProvider?.forceFlush()
            sdk?.logProvider?.forceFlush()
            gameObj = ""
            gameCallback = ""
            sdk = null
        } catch (e: Throwable) {
            TVLog.e(TAG, "clear exception", e)
        }
    }

    /**
     * Set by initGalileo and reset by clear; null means the SDK is not initialised.
     */
    private var sdk: GalileoAndroidSdk? = null

    /**
     * 公共错误码
     */
    private object RESULT {
        /**
         * SUCCESS is 200, and each small error code identifies the stage that failed: init,
         * missing init, log or span.
         */
        const val SUCCESS = 200L
        const val ERROR_INIT = 1L
        const val ERROR_UN_INIT = 2L

        const val ERROR_LOG = 3L

        const val ERROR_SPAN = 4L
    }

    /**
     * 初始化接口的key
     */
    private object KEYS {
        const val instance = "instance"
        const val environment = "environment"
        const val region = "region"
        const val containerName = "containerName"

        const val target = "target"
        const val samplingRate = "samplingRate"
        const val endpoint = "endpoint"
        const val envName = "envName"

        const val resource = "resource"
        const val traceResource = "traceResource"
        const val logResource = "logResource"
    }

}
