/*
 * Holds one report event made of a code, a time string and a string map. The shorter constructors
 * stamp the current epoch milliseconds, and exportMap adds BSSGReportUtil.REPORT_KEY_PREFIX to the
 * code.
 */
package com.tencent.bugsubmit.sgame.bean

import com.tencent.bugsubmit.sgame.util.BSSGReportUtil

class BSSGReportEvent(
    val eventCode: String,
    val eventTime: String,
    val mapValue: Map<String, String>
) {
    constructor(eventCode: String) : this(eventCode, System.currentTimeMillis().toString(), emptyMap())
    constructor(eventCode: String, mapValue: Map<String, String>) : this(eventCode, System.currentTimeMillis().toString(), mapValue)

    fun exportMap(): Map<String, Any> {
        return hashMapOf(
            "eventCode" to BSSGReportUtil.REPORT_KEY_PREFIX + eventCode,
            "eventTime" to eventTime,
            "mapValue" to mapValue
        )
    }
}
