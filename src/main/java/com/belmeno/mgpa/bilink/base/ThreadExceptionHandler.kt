/*
 * Uses the same three-mode routing as the coroutine handler, but for uncaught thread exceptions,
 * with its own mode set through its companion. Log messages use the failing thread's name, and
 * REPORT goes to CrashReporter.
 */
package com.belmeno.mgpa.bilink.base

import com.belmeno.mgpa.turborx.thread.ExceptionMode
import com.belmeno.mgpa.bilink.util.BiLinkLog

class ThreadExceptionHandler : Thread.UncaughtExceptionHandler {

    /**
     * Read when each handler is constructed. If this instance is later installed as the default,
     * THROW still delegates to the handler that was in place before.
     */
    private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

    companion object {
        private var exceptionMode: ExceptionMode = ExceptionMode.LOG_ONLY

        fun create(): ThreadExceptionHandler {
            return ThreadExceptionHandler()
        }

        fun setExceptionMode(value: ExceptionMode) {
            BiLinkLog.infof("set thread exception mode: $value")
            exceptionMode = value
        }
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        when (exceptionMode) {
            ExceptionMode.LOG_ONLY -> {
                BiLinkLog.logException("${thread.name} exception (logged): ${throwable.message}", throwable)
            }
            ExceptionMode.THROW -> {
                BiLinkLog.logException("${thread.name} throw exception: ${throwable.message}", throwable)
                defaultHandler?.uncaughtException(thread, throwable)
            }
            ExceptionMode.REPORT -> {
                CrashReporter.reportException(throwable)
            }
            else -> { }
        }
    }
}
