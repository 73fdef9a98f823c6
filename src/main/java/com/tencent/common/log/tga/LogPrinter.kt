package com.tencent.common.log.tga

/**
 * Where TLog's lines go. Levels are 0=v, 1=d, 2=i, 3=w, 4=e, 5=wtf; a line below printLevel is not
 * printed.
 */
interface LogPrinter {
    val printLevel: Int

    fun printLog(level: Int, tag: String, file: String, func: String, line: Int, pid: Int, tid: Long, mainTid: Long, msg: String)

    fun flush(isSync: Boolean)

    fun close()
}
