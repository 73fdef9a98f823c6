package com.tencent.common.log.tga

import com.tencent.xlog.Log.XLogConfig
import com.tencent.xlog.Xlog

/**
 * Writes TLog's lines to xlog's files, and to logcat too when the console is open.
 */
class XLogPrinter private constructor(override val printLevel: Int, private val consoleOpen: Boolean) : LogPrinter {

    override fun printLog(level: Int, tag: String, file: String, func: String, line: Int, pid: Int, tid: Long, mainTid: Long, msg: String) {
        Xlog.write(level, tag, file, func, line, pid, tid, mainTid, msg)
        if (consoleOpen) SystemLogPrinter.printLog(level, tag, file, func, line, pid, tid, mainTid, msg)
    }

    override fun flush(isSync: Boolean) = Xlog.flush(isSync)

    override fun close() = Xlog.close()

    companion object {
        @JvmStatic
        fun loadXLogLibrary() {
            System.loadLibrary("xlog")
        }

        /**
         * Files older than maxAliveDays are removed when xlog opens.
         */
        @JvmStatic
        fun newInstance(config: XLogConfig, consoleOpen: Boolean, maxAliveDays: Int): LogPrinter {
            Xlog.setMaxAliveTime(maxAliveDays * 24L * 60 * 60)
            return XLogPrinter(config.level, consoleOpen)
        }
    }
}
