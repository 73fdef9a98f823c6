package com.belmeno.mgpa.turborx.thread

/**
 * value is the stable code. It equals the ordinal now, but it need not.
 */
enum class ExceptionMode(val value: Int) {
    SILENT(0), //默认自己处理
    LOG_ONLY(1), //只打印log
    REPORT(2), //捕获后上报
    THROW(3);//捕获后直接抛出
    companion object {
        /** The mode with this code; SILENT for an unknown code. */
        fun fromValue(value: Int): ExceptionMode = values().firstOrNull { it.value == value } ?: SILENT
    }
}
