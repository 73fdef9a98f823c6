/*
 * Crash-reporting helpers: a shared logger, an empty extras map and stack trace rendering.
 */
package com.belmeno.mgpa.turborx.base

import java.io.PrintWriter
import java.io.StringWriter

internal object StackTraces {
    val LOGGER = ModuleLogger("CrashUtil")
    val EMPTY_EXTRAS: Map<String, String> = emptyMap()

    /**
     * 将堆栈数据转换为String
     */
    fun stackTraceToString(e: Throwable): String {
        // Returns the printed trace. The return inside use still closes both writers, and any
        // exception yields an empty string.
        return try {
            StringWriter().use { writer ->
                PrintWriter(writer).use { printWriter ->
                    e.printStackTrace(printWriter)
                    return writer.toString()
                }
            }
        } catch (ioe: Exception) {
            ""
        }
    }

}
