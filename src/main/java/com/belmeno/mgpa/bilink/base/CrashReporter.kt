/*
 * Sends a caught throwable to the CrashSight service with its class name, its toString text, its
 * full stack trace and the extraData map. Any throwable from the report call is caught and logged
 * instead of passing back to the caller.
 */
package com.belmeno.mgpa.bilink.base

import com.belmeno.mgpa.bilink.util.BiLinkLog
import com.uqm.crashsight.crashreport.CrashReport
import java.io.PrintWriter
import java.io.StringWriter

object CrashReporter {
    private var extraData: Map<String, String> = emptyMap()

    /**
     * Prints the trace into an in-memory writer and returns the text. If printing throws an
     * Exception, the report still goes out with an empty trace.
     */
    private fun stackTraceToString(throwable: Throwable): String {
        return try {
            StringWriter().use { result ->
                PrintWriter(result).use { printer ->
                    throwable.printStackTrace(printer)
                    result.toString()
                }
            }
        } catch (e: Exception) {
            ""
        }
    }

    fun reportException(throwable: Throwable) {
        try {
            CrashReport.postException(
                4,
                throwable.javaClass.name,
                throwable.toString(),
                stackTraceToString(throwable),
                extraData
            )
        } catch (e: Throwable) {
            BiLinkLog.errorf("use CrashInsight postException error.")
        }
    }
}
