package com.tencent.common.log.tga

import android.util.Log

/**
 * Prints to logcat, every level.
 */
object SystemLogPrinter : LogPrinter {
    override val printLevel = 0

    override fun printLog(level: Int, tag: String, file: String, func: String, line: Int, pid: Int, tid: Long, mainTid: Long, msg: String) {
        when (level) {
            0 -> Log.v(tag, msg)
            1 -> Log.d(tag, msg)
            2 -> Log.i(tag, msg)
            3 -> Log.w(tag, msg)
            4 -> Log.e(tag, msg)
            else -> Log.wtf(tag, msg)
        }
    }

    override fun flush(isSync: Boolean) {}

    override fun close() {}
}
