/*
 * Wraps TurboRxLog calls with a per-module tag, so module "net" gives the tag
 * "[TGPA][TurboRx]{net}".
 */
package com.belmeno.mgpa.turborx.base

import android.util.Log

class ModuleLogger(moduleTag: String) {
    val tag: String = "[TGPA][TurboRx]{$moduleTag}"
    /**
     * The message lambda runs only when debug or verbose logging is on.
     */
    fun logLazy(msg: () -> String) {
        if (TurboRxLog.verboseEnabled || TurboRxLog.debugEnabled) {
            TurboRxLog.logDebug(tag, msg())
        }
    }

    fun logThrowable(msg: String, throwable: Throwable?) {
        TurboRxLog.logError(tag, msg)
        throwable?.let { TurboRxLog.logError(tag, Log.getStackTraceString(throwable)) }
    }
}
