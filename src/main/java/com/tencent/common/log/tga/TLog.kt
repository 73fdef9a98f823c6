package com.tencent.common.log.tga

import android.content.Context
import android.os.Looper
import android.os.Process
import android.text.TextUtils
import android.util.Log
import com.tencent.xlog.Log.XLogConfig
import com.tencent.xlog.Xlog
import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException

/**
 * 日志模块，兼容SDK原log.d,log.i,log.w,log.e的用法
 *
 */
object TLog {
    private const val MAX_LOG_LENGTH = 4000
    /**
     * The process id is captured once, when the object is first used.
     */
    @JvmStatic
    private val pid = Process.myPid()
    /**
     * This is the main thread's id, captured once and passed with every line next to the calling
     * thread's id.
     */
    @JvmStatic
    private val mainTid = Looper.getMainLooper().thread.id

    //日志tag的公共前缀，init成功后使用配置中的commonTag
    @JvmStatic
    private var TAG = "TGA_SDK_"

    //默认使用 SystemLogPrinter，init 成功后替换为 XLogPrinter，失败时恢复为 SystemLogPrinter
    @JvmStatic
    private var printer: LogPrinter? = SystemLogPrinter

    /**
     * @param context 用于获取日志根目录
     * @param tLogConfig 日志配置，将用于初始化XLog与LogPrinter
     */
    @JvmStatic
    fun init(context: Context, tLogConfig: TLogConfig = TLogConfig()) {
        // This uses android.util.Log directly because the printer may not be configured yet.
        Log.e("XLogInit", "start")
        // Any exception in the block, including from Xlog.open, lands in onFailure and puts the
        // printer back to SystemLogPrinter.
        runCatching {
            XLogPrinter.loadXLogLibrary()
        }.mapCatching {
            val config = XLogConfig().apply {
                level = tLogConfig.logLevel()
                mode = tLogConfig.mode()
                cachedays = tLogConfig.cacheDays()
                nameprefix = tLogConfig.namePrefix()
            }
            // An empty rootDirectory means the app's external "tga" directory is used.
            // getExternalFilesDir can return null when that storage is unavailable, so internal
            // filesDir is the fallback.
            val sdcardpath = if (TextUtils.isEmpty(tLogConfig.rootDirectory())) {
                val file = context.getExternalFilesDir("tga")
                if (file != null && file.absolutePath != null) {
                    file.absolutePath
                } else context.filesDir.absolutePath
            } else tLogConfig.rootDirectory()

            config.apply {
                // For example, root "/data/x" and cacheDir "cache" give "/data/x/xlog/cache".
                // logdir follows the same pattern.
                cachedir = "$sdcardpath/xlog/${tLogConfig.cacheDir()}"
                logdir = "$sdcardpath/xlog/${tLogConfig.logDir()}"
                pubkey = tLogConfig.pubKey()
            }
            printer = XLogPrinter.newInstance(config, tLogConfig.consoleLogOpen(), tLogConfig.maxAliveDays())
            Xlog.open(false, config.level, config.mode, config.cachedir, config.logdir, config.nameprefix, config.pubkey)
            // The tag prefix switches to commonTag only on this path. Until then it stays
            // "TGA_SDK_".
            TAG = tLogConfig.commonTag()
            Log.e("XLogInit", "onSuccess TAG:${TAG}")
        }.onFailure {
            printer = SystemLogPrinter
            Log.e("XLogInit", "onFailure TAG:${TAG}", it)
        }
    }

    /**
     * v级别日志
     *
     * @param tag 日志tag
     * @param throwable 输出的异常，并输出异常堆栈
     */
    @JvmStatic
    fun v(tag: String, throwable: Throwable?) {
        // Elvis binds tighter than comparison, so this reads (printLevel ?: 6) <= 0. With no
        // printer the level is 6, above every level used here (0..5), so nothing is printed.
        if (printer?.printLevel ?: 6 <= 0) {
            print(0, tag, getStackTraceString(throwable))
        }
    }

    /**
     * v级别日志
     *
     * @param tag 日志tag
     * @param msg 自定义的日志信息
     * @param throwable 输出的异常，并输出异常堆栈
     */
    @JvmStatic
    fun v(tag: String, msg: String?, throwable: Throwable?) {
        if (printer?.printLevel ?: 6 <= 0) {
            // msg is interpolated, so a null msg prints as "null" followed by the trace.
            print(0, tag, "$msg\n${getStackTraceString(throwable)}")
        }
    }

    /**
     * v级别日志
     *
     * @param tag 日志tag
     * @param throwable 输出的异常，并输出异常堆栈
     * @param msgBuilder 自定义的日志信息，仅在日志级别满足时才构建
     */
    @JvmStatic
    @JvmOverloads
    fun v(tag: String, throwable: Throwable? = null, msgBuilder: MessageBuilderContext.() -> String) {
        // The builder runs only after the level check, so disabled levels cost nothing to format.
        // With a null throwable the text ends in "\n".
        if (printer?.printLevel ?: 6 <= 0) {
            print(0, tag, "${msgBuilder(MessageBuilderContext)}\n${getStackTraceString(throwable)}")
        }
    }

    /**
     * d级别日志
     *
     * @param msg 自定义的日志信息
     */
    @JvmStatic
    fun d(msg: String?) {
        // Levels are 0=v, 1=d, 2=i, 3=w, 4=e, 5=wtf. A call prints when its level is at least the
        // printer's printLevel.
        if (1 >= printer?.printLevel ?: 6) print(1, TAG, msg)
    }

    /**
     * d级别日志
     *
     * @param tag 日志tag
     * @param throwable 输出的异常，并输出异常堆栈
     */
    @JvmStatic
    fun d(tag: String, throwable: Throwable?) {
        if (1 >= printer?.printLevel ?: 6) {
            print(1, tag, getStackTraceString(throwable))
        }
    }

    /**
     * d级别日志
     *
     * @param tag 日志tag
     * @param msg 自定义的日志信息
     * @param throwable 输出的异常，并输出异常堆栈
     */
    @JvmStatic
    fun d(tag: String, msg: String?, throwable: Throwable?) {
        if (1 >= printer?.printLevel ?: 6) {
            print(1, tag, "$msg\n${getStackTraceString(throwable)}")
        }
    }

    /**
     * d级别日志
     *
     * @param tag 日志tag
     * @param throwable 输出的异常，并输出异常堆栈
     * @param msgBuilder 自定义的日志信息，仅在日志级别满足时才构建
     */
    @JvmStatic
    @JvmOverloads
    fun d(tag: String, throwable: Throwable? = null, msgBuilder: MessageBuilderContext.() -> String) {
        if (1 >= printer?.printLevel ?: 6) print(1, tag, "${msgBuilder(MessageBuilderContext)}\n${getStackTraceString(throwable)}")
    }

    /**
     * i级别日志
     *
     * @param msg 自定义的日志信息
     */
    @JvmStatic
    fun i(msg: String?) {
        if (2 >= printer?.printLevel ?: 6) print(2, TAG, msg)
    }

    /**
     * i级别日志
     *
     * @param tag 日志tag
     * @param throwable 输出的异常，并输出异常堆栈
     */
    @JvmStatic
    fun i(tag: String, throwable: Throwable?) {
        if (2 >= printer?.printLevel ?: 6) print(2, tag, getStackTraceString(throwable))
    }

    /**
     * i级别日志
     *
     * @param tag 日志tag
     * @param msg 自定义的日志信息
     * @param throwable 输出的异常，并输出异常堆栈
     */
    @JvmStatic
    fun i(tag: String, msg: String?, throwable: Throwable?) {
        if (2 >= printer?.printLevel ?: 6) print(2, tag, "$msg\n${getStackTraceString(throwable)}")
    }

    /**
     * i级别日志
     *
     * @param tag 日志tag
     * @param throwable 输出的异常，并输出异常堆栈
     * @param msgBuilder 自定义的日志信息，仅在日志级别满足时才构建
     */
    @JvmStatic
    @JvmOverloads
    fun i(tag: String, throwable: Throwable? = null, msgBuilder: MessageBuilderContext.() -> String) {
        if (2 >= printer?.printLevel ?: 6) print(2, tag, "${msgBuilder(MessageBuilderContext)}\n${getStackTraceString(throwable)}")
    }

    /**
     * w级别日志
     *
     * @param msg 自定义的日志信息
     */
    @JvmStatic
    fun w(msg: String?) {
        if (3 >= printer?.printLevel ?: 6) print(3, TAG, msg)
    }

    /**
     * w级别日志
     *
     * @param tag 日志tag
     * @param throwable 输出的异常，并输出异常堆栈
     */
    @JvmStatic
    fun w(tag: String, throwable: Throwable?) {
        if (3 >= printer?.printLevel ?: 6) {
            print(3, tag, getStackTraceString(throwable))
        }
    }

    /**
     * w级别日志
     *
     * @param tag 日志tag
     * @param msg 自定义的日志信息
     * @param throwable 输出的异常，并输出异常堆栈
     */
    @JvmStatic
    fun w(tag: String, msg: String?, throwable: Throwable?) {
        if (3 >= printer?.printLevel ?: 6) {
            print(3, tag, "$msg\n${getStackTraceString(throwable)}")
        }
    }

    /**
     * w级别日志
     *
     * @param tag 日志tag
     * @param throwable 输出的异常，并输出异常堆栈
     * @param msgBuilder 自定义的日志信息，仅在日志级别满足时才构建
     */
    @JvmStatic
    @JvmOverloads
    fun w(tag: String, throwable: Throwable? = null, msgBuilder: MessageBuilderContext.() -> String) {
        if (3 >= printer?.printLevel ?: 6) print(3, tag, "${msgBuilder(MessageBuilderContext)}\n${getStackTraceString(throwable)}")
    }

    /**
     * e级别日志
     *
     * @param tr 输出的异常，并输出异常堆栈
     */
    @JvmStatic
    fun e(tr: Throwable?) {
        if (4 >= printer?.printLevel ?: 6) print(4, TAG, getStackTraceString(tr))
    }

    /**
     * e级别日志
     *
     * @param msg 自定义的错误信息
     */
    @JvmStatic
    fun e(msg: String?) {
        if (4 >= printer?.printLevel ?: 6) print(4, TAG, msg)
    }

    /**
     * e级别日志
     *
     * @param tag 日志tag
     * @param throwable 输出的异常，并输出异常堆栈
     */
    @JvmStatic
    fun e(tag: String, throwable: Throwable?) {
        if (4 >= printer?.printLevel ?: 6) {
            print(4, tag, getStackTraceString(throwable))
        }
    }

    /**
     * e级别日志
     *
     * @param tag 日志tag
     * @param msg 自定义的日志信息
     * @param throwable 输出的异常，并输出异常堆栈
     */
    @JvmStatic
    fun e(tag: String, msg: String?, throwable: Throwable?) {
        if (4 >= printer?.printLevel ?: 6) {
            print(4, tag, "$msg\n${getStackTraceString(throwable)}")
        }
    }

    /**
     * e级别日志
     *
     * @param tag 日志tag
     * @param throwable 输出的异常，并输出异常堆栈
     * @param msgBuilder 自定义的日志信息，仅在日志级别满足时才构建
     */
    @JvmStatic
    @JvmOverloads
    fun e(tag: String, throwable: Throwable? = null, msgBuilder: MessageBuilderContext.() -> String) {
        if (4 >= printer?.printLevel ?: 6) print(4, tag, "${msgBuilder(MessageBuilderContext)}\n${getStackTraceString(throwable)}")
    }

    /**
     * wtf级别日志
     *
     * @param tag 日志tag
     * @param throwable 输出的异常，并输出异常堆栈
     */
    @JvmStatic
    fun wtf(tag: String, throwable: Throwable?) {
        if (5 >= printer?.printLevel ?: 6) {
            print(5, tag, getStackTraceString(throwable))
        }
    }

    /**
     * wtf级别日志
     *
     * @param tag 日志tag
     * @param msg 自定义的日志信息
     * @param throwable 输出的异常，并输出异常堆栈
     */
    @JvmStatic
    fun wtf(tag: String, msg: String?, throwable: Throwable?) {
        if (5 >= printer?.printLevel ?: 6) {
            print(5, tag, "$msg\n${getStackTraceString(throwable)}")
        }
    }

    /**
     * wtf级别日志
     *
     * @param tag 日志tag
     * @param throwable 输出的异常，并输出异常堆栈
     * @param msgBuilder 自定义的日志信息，仅在日志级别满足时才构建
     */
    @JvmStatic
    @JvmOverloads
    fun wtf(tag: String, throwable: Throwable? = null, msgBuilder: MessageBuilderContext.() -> String) {
        if (5 >= printer?.printLevel ?: 6) print(5, tag, "${msgBuilder(MessageBuilderContext)}\n${getStackTraceString(throwable)}")
    }

    /**
     * 刷新缓存到文件
     *
     * @param isSync 是否阻塞调用线程
     */
    @JvmStatic
    fun flush(isSync: Boolean) {
        printer?.flush(isSync)
    }

    /**
     * The no-argument form always flushes synchronously.
     */
    @JvmStatic
    fun flush() {
        printer?.flush(true)
    }

    /**
     * 关闭日志，该函数与 [com.tencent.common.log.tga.TLog.init] 成对使用
     *
     */
    @JvmStatic
    fun close() {
        printer?.close()
    }

    /**
     * This is the same level gate as the public methods: return early when the level is below
     * printLevel.
     */
    @JvmStatic
    private inline fun inlinePrint(level: Int, tag: String, msgBuilder: MessageBuilderContext.() -> String) {
        if (level < printer?.printLevel ?: 6) {
            return
        }
        print(level, tag, msgBuilder(MessageBuilderContext))
    }

    @JvmStatic
    private inline fun inlinePrint(level: Int, tag: String, msg: String?) {
        if (level < printer?.printLevel ?: 6) {
            return
        }
        print(level, tag, msg)
    }

    // 超过MAX_LOG_LENGTH的日志按换行和最大长度分段输出
    @JvmStatic
    private fun print(level: Int, tag: String, message: String?) {
        try {
            // Null and "" both return here, which is what lets the !! below hold.
            if (TextUtils.isEmpty(message)) {
                return
            }
            val tid = Thread.currentThread().id
            // Short messages go out in one call. The full tag is always the common prefix plus the
            // caller's tag, e.g. "TGA_SDK_" + "Net".
            if (message!!.length < MAX_LOG_LENGTH) {
                printer?.printLog(level, TAG + tag, "", "", 0, pid, tid, mainTid, message)
                return
            }
            var start = 0
            val length = message.length
            // Splits the text at each '\n' and again every MAX_LOG_LENGTH characters. For example,
            // 9000 characters with no newline go out as parts of 4000, 4000 and 1000.
            while (start < length) {
                var newline = message.indexOf('\n', start)
                newline = if (newline != -1) newline else length
                // This is a do-while, so a blank line between two consecutive newlines still emits
                // one empty part and keeps the line structure.
                do {
                    val end = minOf(newline, start + MAX_LOG_LENGTH)
                    val part = message.substring(start, end)
                    printer?.printLog(level, TAG + tag, "", "", 0, pid, tid, mainTid, part)
                    start = end
                } while (start < newline)
                // Skips the '\n' itself, so no part ever carries a newline. A trailing '\n' moves
                // start to length and ends the loop.
                start++
            }
        } catch (e: Throwable) {
            Log.e(TAG, "print error", e)
        }
    }

    /**
     * 获取异常堆栈字符串，异常链中包含UnknownHostException时返回空串
     */
    @JvmStatic
    private fun getStackTraceString(tr: Throwable?): String {
        if (tr == null) {
            return ""
        }
        var t = tr
        // Walks the whole cause chain. An UnknownHostException at any depth suppresses the trace,
        // so the throwable-only overloads print nothing, because print drops empty text.
        while (t != null) {
            if (t is UnknownHostException) {
                return ""
            }
            t = t.cause
        }
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        tr.printStackTrace(pw)
        return sw.toString()
    }

    /**
     * v级别日志
     *
     * @param tag 日志tag
     * @param msg 自定义的日志信息
     */
    @JvmStatic
    fun v(tag: String, msg: String?) {
        if (printer?.printLevel ?: 6 <= 0) {
            print(0, tag, msg)
        }
    }

    /**
     * d级别日志
     *
     * @param tag 日志tag
     * @param msg 自定义的日志信息
     */
    @JvmStatic
    fun d(tag: String, msg: String?) {
        if (1 >= printer?.printLevel ?: 6) print(1, tag, msg)
    }

    /**
     * i级别日志
     *
     * @param tag 日志tag
     * @param msg 自定义的日志信息
     */
    @JvmStatic
    fun i(tag: String, msg: String?) {
        if (2 >= printer?.printLevel ?: 6) print(2, tag, msg)
    }

    /**
     * w级别日志
     *
     * @param tag 日志tag
     * @param msg 自定义的错误信息
     */
    @JvmStatic
    fun w(tag: String, msg: String?) {
        if (3 >= printer?.printLevel ?: 6) print(3, tag, msg)
    }

    /**
     * e级别日志
     *
     * @param tag 日志tag
     * @param msg 自定义的错误信息
     */
    @JvmStatic
    fun e(tag: String, msg: String?) {
        if (4 >= printer?.printLevel ?: 6) print(4, tag, msg)
    }

    /**
     * wtf级别日志
     *
     * @param tag 日志tag
     * @param msg 自定义的日志信息
     */
    @JvmStatic
    fun wtf(tag: String, msg: String?) {
        if (5 >= printer?.printLevel ?: 6) print(5, tag, msg)
    }
}
