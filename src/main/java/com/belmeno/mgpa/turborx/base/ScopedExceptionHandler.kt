/*
 * Coroutine exception handler tagged with a module name. Its behavior comes from one mode shared
 * by all instances: log only; log and hand the exception to the thread's default uncaught handler;
 * or post it to CrashReport.
 */
package com.belmeno.mgpa.turborx.base

import com.belmeno.mgpa.turborx.thread.ExceptionMode
import com.uqm.crashsight.crashreport.CrashReport
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * 带作用域的日志收集
 *
 * 并且标识异常的模块
 */
class ScopedExceptionHandler(val tag: String) : CoroutineExceptionHandler {
    private val logger = ModuleLogger(tag)
    /**
     * This is captured once at construction, so a default handler installed later is not used by
     * this instance.
     */
    private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
    /**
     * Returning the standard key lets this object fill the exception-handler slot of a coroutine
     * context.
     */
    override val key: CoroutineContext.Key<*>
        get() = CoroutineExceptionHandler.Key

    companion object {
        var mode: ExceptionMode = ExceptionMode.LOG_ONLY
    }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        when (mode) {
            ExceptionMode.LOG_ONLY -> {
                logger.logThrowable(tag + " Coroutine exception (logged): ${exception.message}",
                    exception)
            }
            ExceptionMode.THROW -> {
                logger.logThrowable(tag + " Propagating exception: ${exception.message}",
                    exception)
                defaultHandler?.uncaughtException(Thread.currentThread(), exception)
            }
            // This mode only posts the exception; nothing is logged locally unless posting itself
            // fails.
            ExceptionMode.REPORT -> {
                runCatching {
                    CrashReport.postException(
                        4,
                        exception.javaClass?.name,
                        "${exception}",
                        StackTraces.stackTraceToString(exception),
                        StackTraces.EMPTY_EXTRAS
                    )
                }.onFailure {
                    StackTraces.LOGGER.logThrowable("use CrashInsight postException error.", null)
                }
            }
            else -> {}
        }
    }
}
