/*
 * Translates integer codes from callers into OpenTelemetry log severities and span status codes,
 * and falls back to the undefined or unset value for anything out of range.
 */
package com.tencent.tv.core.galileo

import com.tencent.opentelemetry.api.trace.StatusCode
import com.tencent.opentelemetry.sdk.logs.data.Severity

object EnumAdapter {
    /**
     * 1 to 24 follow the severity-number order, four steps per level from TRACE to FATAL, so 9
     * gives INFO and 14 gives WARN2; 0, negatives and values above 24 give
     * UNDEFINED_SEVERITY_NUMBER.
     */
    fun getSeverity(severity: Int): Severity {
        return when (severity) {
            0 -> Severity.UNDEFINED_SEVERITY_NUMBER
            1 -> Severity.TRACE
            2 -> Severity.TRACE2
            3 -> Severity.TRACE3
            4 -> Severity.TRACE4
            5 -> Severity.DEBUG
            6 -> Severity.DEBUG2
            7 -> Severity.DEBUG3
            8 -> Severity.DEBUG4
            9 -> Severity.INFO
            10 -> Severity.INFO2
            11 -> Severity.INFO3
            12 -> Severity.INFO4
            13 -> Severity.WARN
            14 -> Severity.WARN2
            15 -> Severity.WARN3
            16 -> Severity.WARN4
            17 -> Severity.ERROR
            18 -> Severity.ERROR2
            19 -> Severity.ERROR3
            20 -> Severity.ERROR4
            21 -> Severity.FATAL
            22 -> Severity.FATAL2
            23 -> Severity.FATAL3
            24 -> Severity.FATAL4
            else -> Severity.UNDEFINED_SEVERITY_NUMBER
        }
    }

    /**
     * Only 1 and 2 map to OK and ERROR; 0 and every other value give UNSET.
     */
    fun getEndStatus(status: Int): StatusCode {
        return when (status) {
            0 -> StatusCode.UNSET
            1 -> StatusCode.OK
            2 -> StatusCode.ERROR
            else -> StatusCode.UNSET
        }
    }
}
