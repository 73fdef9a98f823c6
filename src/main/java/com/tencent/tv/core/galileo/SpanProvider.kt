/*
 * Keeps a registry of started tracing spans, indexed both by span id and by span name, so that
 * later JSON requests can name an earlier span as their parent or link. newSpan reads the tracer
 * name, span name, parent name, link name and link attributes from a JSONObject, then builds the
 * span through the SDK's tracer. It resolves the parent and link through the name index, starts
 * the span and records it in both maps. Name lookups go from spanNameMap to an id and then through
 * spanMap. clear empties both maps and drops the shared instance.
 */
package com.tencent.tv.core.galileo

import com.tencent.galileo.android.sdk.GalileoAndroidSdk
import com.tencent.opentelemetry.api.common.Attributes
import com.tencent.opentelemetry.api.trace.Span
import com.tencent.opentelemetry.api.trace.SpanBuilder
import com.tencent.opentelemetry.context.Context
import com.tencent.tv.core.log.TVLog
import com.tencent.tv.core.utils.getSoftValue
import org.json.JSONObject

class SpanProvider {
    companion object {
        private const val TAG = "SpanPool"
        private var cachedInstance: SpanProvider? = null

        /**
         * Creates the provider lazily on first use; after clear sets cachedInstance to null, the
         * next call builds a fresh, empty provider.
         */
        fun getInstance(): SpanProvider {
            if (cachedInstance == null) {
                cachedInstance = SpanProvider()
            }

            return cachedInstance!!
        }
    }


    data class SpanInfo(
        val span: Span, val spanName: String,
        val parentSpanName: String,
        val parentTraceId: String,
        val parentSpanId: String,
        val parentSerializationStr: String,
        val linkSpanName: String,
    ) {
        // Formats as "00-<traceId>-<spanId>-<sampled>"
        fun toSerializationStr(): String {
            val context = span.spanContext
            val traceFlag = context.traceFlags
            // isSampled is a Boolean, so the last field is written as "true" or "false", e.g.
            // "00-<traceId>-<spanId>-true".
            return "%s-%s-%s-%s".format("00", context.traceId, context.spanId, traceFlag.isSampled)
        }

        /**
         * Writes into the caller's JSONObject and returns that same object, so the argument itself
         * is changed.
         */
        fun getJsonInfo(json: JSONObject): JSONObject {
            return json
                .put("spanName", spanName)
                .put("traceId", span.spanContext.traceId)
                .put("spanId", span.spanContext.spanId)
                .put("serializationStr", toSerializationStr())
                .put("parentSpanName", parentSpanName)
                .put("parentTraceId", parentTraceId)
                .put("parentSpanId", parentSpanId)
                .put("parentSerializationStr", parentSerializationStr)
                .put("linkSpanName", linkSpanName)
        }
    }

    /**
     * Keyed by span id; every span created by newSpan stays here until remove or clear.
     */
    private val spanMap = mutableMapOf<String, SpanInfo>()
    /**
     * Maps a span name to the id of the latest span started with that name, so a second span with
     * the same name replaces this entry while the first stays reachable by id.
     */
    private val spanNameMap = mutableMapOf<String, String>()

    /**
     * Returns null when the name is unknown or when its id entry has already been removed from
     * spanMap.
     */
    fun getSpanByName(spanName: String): SpanInfo? {
        return spanNameMap[spanName]?.let {
            spanMap[it]
        }
    }

    fun getSpanById(spanId: String): SpanInfo? {
        return spanMap[spanId]
    }

    private fun addParent(builder: SpanBuilder, parent: String?): SpanInfo? {
        // optString yields "" for a missing key, so an absent parentSpan lands here and no parent
        // is set.
        if (parent.isNullOrEmpty()) {
            return null
        }
        val spanInfo = getSpanByName(parent)
        if (spanInfo != null) {
            val parentContext = Context.current().with(spanInfo.span)
            builder.setParent(parentContext)
            return spanInfo
        }
        TVLog.w(TAG, "newSpan with parent is null :: $parent")
        return null
    }

    private fun addLink(builder: SpanBuilder, name: String?, attrs: JSONObject?): SpanInfo? {
        if (name.isNullOrBlank()) {
            return null
        }
        val info = getSpanByName(name)
        if (info != null) {
            if (null == attrs) {
                builder.addLink(info.span.spanContext)
            } else {
                val attributes = Attributes.builder()
                // Each attribute value is read through optString, so numbers and booleans are
                // stored on the link as strings.
                for (k in attrs.keys()) {
                    attributes.put(k, attrs.optString(k))
                }
                builder.addLink(info.span.spanContext, attributes.build())
            }
            return info
        }
        TVLog.w(TAG, "newSpan with linkSpan is null :: $name")
        return null
    }

    fun newSpan(sdk: GalileoAndroidSdk, data: JSONObject): SpanInfo? {
        // "name" picks the tracer and "spanName" names the span; if either is blank, nothing is
        // started and null is returned.
        val name = data.optString("name")
        if (name.isBlank()) {
            return null
        }
        val spanName = data.optString("spanName")
        if (spanName.isBlank()) {
            return null
        }
        val spanBuilder = sdk.getTracer(name).spanBuilder(spanName)
        val parentSpanInfo = addParent(spanBuilder, data.optString("parentSpan"))
        // The found link info is not kept; the requested linkSpan name is stored in SpanInfo even
        // when no such span exists.
        addLink(spanBuilder, data.optString("linkSpan"), data.optJSONObject("linkAttributes"))
        val span = spanBuilder.startSpan()
        // Its scope is closed at once, so the span does not stay current on the calling thread as the
        // parent of later spans and logs: a child names its parent (parentSpan), a log its trace.
        span.makeCurrent().close()

        // parentSpanName is the requested name even if it was unknown, while the parent id fields
        // come from getSoftValue of possibly null values.
        val result = SpanInfo(span, spanName, data.optString("parentSpan"),
            parentSpanInfo?.span?.spanContext?.traceId.getSoftValue(),
            parentSpanInfo?.span?.spanContext?.spanId.getSoftValue(),
            parentSpanInfo?.toSerializationStr().getSoftValue(),
            data.optString("linkSpan"))
        spanMap[span.spanContext.spanId] = result
        spanNameMap[spanName] = span.spanContext.spanId
        return result
    }

    fun remove(info: SpanInfo) {
        // Drops this span's id entry, and the name entry only while it still points at this span.
        val spanId = info.span.spanContext.spanId
        spanMap.remove(spanId)
        if (spanNameMap[info.spanName] == spanId) {
            spanNameMap.remove(info.spanName)
        }
    }

    /**
     * Only drops references; no span is ended here.
     */
    fun clear() {
        spanMap.clear()
        spanNameMap.clear()
        cachedInstance = null
    }
}
