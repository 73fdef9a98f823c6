/*
 * Writes each message to the TLog file logger once TLogManager has initialised it, and optionally
 * to Android logcat. Every level method follows the same pattern: it guards the TLog call on
 * TLogManager.isInit, then hands the message to printLog. printLog prints only when isPrintConsole
 * is on and splits long text into chunks. isPrintConsole is shared state set by every log call, so
 * its flag stays in effect for later direct v, d, i, w, e and wtf calls until another log call or
 * release changes it.
 */
package com.tencent.tv.core.log

import android.util.Log
import com.tencent.common.log.tga.TLog
import com.tencent.tv.core.utils.getSoftValue
import kotlin.ranges.coerceAtMost

/**
 * TV日志对接模块封装类，便于调试和日志上报使用
 */
object TVLog {
    private var isPrintConsole = false
    /**
     * Maximum number of characters per console line. Longer messages are split rather than passed
     * whole to Log.
     */
    private const val LOG_MAX_LENGTH = 4000

    /**
     * Levels 0 to 5 map to verbose through wtf. Any other value logs nothing, though the console
     * flag is still updated first.
     */
    fun log(level: Int, tag: String, message: String, console: Boolean = false) {
        isPrintConsole = console
        when (level) {
            0 -> v(getSoftValue(tag), getSoftValue(message))

            1 -> d(getSoftValue(tag), getSoftValue(message))

            2 -> i(getSoftValue(tag), getSoftValue(message))

            3 -> w(getSoftValue(tag), getSoftValue(message))

            4 -> e(getSoftValue(tag), getSoftValue(message))

            5 -> wtf(getSoftValue(tag), getSoftValue(message))

            else -> {}
        }
    }

    fun v(tag: String, message: String, e: Throwable? = null) {
        if (TLogManager.isInit) {
            TLog.v(tag, message, e)
        }
        // Console output does not depend on isInit, so messages sent before InitLog still reach
        // logcat when printing is enabled.
        printLog(getSoftValue(tag), 0, getSoftValue(message), isPrintConsole)
    }

    fun d(tag: String, message: String, e: Throwable? = null) {
        if (TLogManager.isInit) {
            TLog.d(tag, message, e)
        }
        printLog(getSoftValue(tag), 1, getSoftValue(message), isPrintConsole)
    }

    fun i(tag: String, message: String, e: Throwable? = null) {
        if (TLogManager.isInit) {
            TLog.i(tag, message, e)
        }
        printLog(getSoftValue(tag), 2, getSoftValue(message), isPrintConsole)
    }

    fun w(tag: String, message: String, e: Throwable? = null) {
        if (TLogManager.isInit) {
            TLog.w(tag, message, e)
        }
        printLog(getSoftValue(tag), 3, getSoftValue(message), isPrintConsole)
    }

    fun e(tag: String, message: String, e: Throwable? = null) {
        if (TLogManager.isInit) {
            TLog.e(tag, message, e)
        }
        printLog(getSoftValue(tag), 4, getSoftValue(message), isPrintConsole)
    }

    fun wtf(tag: String, message: String, e: Throwable? = null) {
        if (TLogManager.isInit) {
            TLog.wtf(tag, message, e)
        }
        printLog(getSoftValue(tag), 5, getSoftValue(message), isPrintConsole)
    }

    /**
     * Example: a 9000-character message prints 4000 characters, recurses with 5000, prints 4000,
     * recurses with 1000, prints those and stops. Every chunk is tagged AndroidTV_ plus the
     * original tag, because the recursion passes the unprefixed tag. runCatching swallows any
     * exception raised while printing.
     */
    private fun printLog(tag: String, level: Int, message: String, console: Boolean) {
        if (!console) return
        runCatching {
            var rest = ""
            if (message.length > LOG_MAX_LENGTH) {
                rest = message.substring(LOG_MAX_LENGTH)
            }
            printLog(
                "AndroidTV_$tag",
                level,
                message.substring(0, LOG_MAX_LENGTH.coerceAtMost(message.length))
            )
            // Because runCatching is inline, this return leaves printLog itself.
            if (rest.isEmpty()) return
            printLog(tag, level, rest, true)
        }
    }

    private fun printLog(tag: String, level: Int, message: String) {
        when (level) {
            0 -> Log.v(tag, message)

            1 -> Log.d(tag, message)

            2 -> Log.i(tag, message)

            3 -> Log.w(tag, message)

            4 -> Log.e(tag, message)

            5 -> Log.wtf(tag, message)

        }
    }

    /**
     * Turns console printing off until the next log call sets it again.
     */
    fun release() {
        isPrintConsole = false
    }
}
