/*
 * Sends one analytics event through BeaconReport: report checks its arguments, flattens the params
 * JSON object into a string map with toMap, picks real-time or normal delivery, adds the app key
 * when one is given, and logs the SDK's result.
 */
package com.tencent.tv.core.report

import com.tencent.beacon.event.open.BeaconEvent
import com.tencent.beacon.event.open.BeaconReport
import com.tencent.beacon.event.open.EventType
import com.tencent.tv.core.log.TVLog
import org.json.JSONObject

object ReportUtils {

    private const val TAG = "ReportUtils"

    fun report(
        appKey: String?,
        eventCode: String?,
        immediately: Boolean?,
        params: String?
    ): Long {
        // Returns 2 without reporting when the event code or params are null or blank, or
        // immediately is null; a blank appKey is still allowed.
        if (eventCode.isNullOrBlank() || params.isNullOrBlank() || immediately == null) {
            return 2L
        }
        // Malformed params do not stop the report: a parse failure yields an empty map and the
        // event is still sent.
        val map = kotlin.runCatching {
            val json = JSONObject(params)
            return@runCatching json.toMap()
        }.getOrDefault(mutableMapOf())
        val eventType = if (immediately) EventType.REALTIME else EventType.NORMAL
        val builder = BeaconEvent.builder().withCode(eventCode).withType(eventType).withParams(map)
        if (!appKey.isNullOrBlank()) {
            builder.withAppKey(appKey)
        }
        val result = BeaconReport.getInstance().report(builder.build())
        TVLog.i(
            TAG,
            "appKey == $appKey" +
                    "\neventCode == $eventCode" +
                    "\nparams == $params" +
                    "\nimmediately == $immediately" +
                    "\nresult == { eventID: ${result.eventID}, errorCode: ${result.errorCode}, errorMsg: ${result.errMsg}}"
        )
        // The result is only logged; 0 is returned whatever errorCode it carries.
        return 0L
    }

    /**
     * JSONObject转Map(String类型)
     */
    private fun JSONObject.toMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        val keys = keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // Each value becomes its toString form, so {"a":1,"b":{"c":2}} maps a to "1" and b to
            // the nested JSON text.
            map[key] = get(key).toString()
        }
        return map
    }
}
