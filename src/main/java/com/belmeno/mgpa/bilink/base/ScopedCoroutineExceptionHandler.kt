/*
 * Routes uncaught coroutine exceptions according to one mode shared by all instances. Depending on
 * the mode, the exception is logged with the scope tag, logged and then passed to the thread
 * default handler, or sent to crash reporting. The mode lives in the companion, so
 * setExceptionMode changes the behavior of every existing handler at once.
 */
package com.belmeno.mgpa.bilink.base

import com.belmeno.mgpa.turborx.thread.ExceptionMode
import com.belmeno.mgpa.bilink.util.BiLinkLog
import com.belmeno.mgpa.toolkit.util.CrashReportUtil
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class ScopedCoroutineExceptionHandler(private val scopeTag: String) : CoroutineExceptionHandler {

    /**
     * Captured at construction, so a default handler installed later is not used.
     */
    private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
    override val key: CoroutineContext.Key<*>
        get() = CoroutineExceptionHandler.Key


    companion object {
        private var exceptionMode: ExceptionMode = ExceptionMode.LOG_ONLY

        fun setExceptionMode(value: ExceptionMode) {
            BiLinkLog.infof("set coroutine exception mode: $value")
            exceptionMode = value
        }
    }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        when (exceptionMode) {
            ExceptionMode.LOG_ONLY -> {
                BiLinkLog.logException("$scopeTag Coroutine exception (logged): ${exception.message}", exception)
            }
            ExceptionMode.THROW -> {
                BiLinkLog.logException("$scopeTag Propagating exception: ${exception.message}", exception)
                defaultHandler?.uncaughtException(Thread.currentThread(), exception)
            }
            // Unlike the other two modes, this one logs nothing.
            ExceptionMode.REPORT -> {
                CrashReportUtil.postInnerException(exception)
            }
            else -> { }
        }
    }
}
