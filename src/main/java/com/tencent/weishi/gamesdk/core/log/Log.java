/*
 * Static logging facade over android.util.Log, gated by one shared flag. Each level method (f, d,
 * i, w, e, v and their WithFlush forms) checks logEnable and, only when it is true, passes the tag
 * and text straight to the matching android.util.Log call. setLogEnable and isLogEnable read and
 * write that flag for the whole process. debugLog follows the same pattern but is gated by its own
 * flag, debugLogEnable.
 */
package com.tencent.weishi.gamesdk.core.log;

/**
 * @FileName:com.tencent.weishi.gamesdk.core.log.Log
 * @Package com.tencent.weishi.gamesdk.core.log
 *
 */

public class Log {
    public static void setLogImp() {

    }

    public static Object getImpl() {
        return null;
    }

    /**
     * Shared by every level method; a static boolean starts false, so nothing reaches logcat until
     * setLogEnable(true) is called.
     */
    private static boolean logEnable;

    public static void setLogEnable(boolean logEnable) {
        Log.logEnable = logEnable;
    }

    public static boolean isLogEnable() {
        return logEnable;
    }

    private static boolean debugLogEnable;

    public static void setLevel(int level, boolean openLog) {

    }

    public static void init(String cacheDir, String logDir) {

    }

    public static String getSysInfo() {

        return "";
    }

    public static void appenderFlush(boolean isSync) {

    }

    public static void appenderClose() {

    }

    public static int getLogLevel() {
        return 0;
    }


    public static void printErrStackTrace(String tag, Throwable e, String format, Object... obj) {

    }

    /**
     * Writes at the debug priority of android.util.Log, so output from f and d looks the same in
     * logcat.
     */
    public static void f(String tag, String content) {
        if (logEnable) {
            android.util.Log.d(tag, content);
        }
    }

    /**
     * Takes the same path as f; nothing in this method flushes anything.
     */
    public static void fWithFlush(String tag, String content) {
        if (logEnable) {
            android.util.Log.d(tag, content);
        }
    }

    /**
     * content is a String.format pattern: e("T", "code=%d", 5) logs "code=5". Formatting runs only
     * inside the enabled check, so a pattern that does not match args throws only while logging is
     * on.
     */
    public static void e(String tag, String content, Object... args) {
        if (logEnable) {
            android.util.Log.e(tag, String.format(content,args));
        }
    }

    public static void e(String tag, String content) {
        if (logEnable) {
            android.util.Log.e(tag, content);
        }
    }

    public static void eWithFlush(String tag, String content) {
        if (logEnable) {
            android.util.Log.e(tag, content);
        }
    }

    public static void w(String tag, String content) {
        if (logEnable) {
            android.util.Log.w(tag, content);
        }
    }

    public static void wWithFlush(String tag, String content) {
        if (logEnable) {
            android.util.Log.w(tag, content);
        }
    }

    public static void i(String tag, String content) {
        if (logEnable) {
            android.util.Log.i(tag, content);
        }
    }

    public static void iWithFlush(String tag, String content) {
        if (logEnable) {
            android.util.Log.i(tag, content);
        }
    }

    public static void d(String tag, String content) {
        if (logEnable) {
            android.util.Log.d(tag, content);
        }
    }

    public static void dWithFlush(String tag, String content) {
        if (logEnable) {
            android.util.Log.d(tag, content);
        }
    }

    public static void v(String tag, String content) {
        if (logEnable) {
            android.util.Log.v(tag, content);
        }
    }

    public static void vWithFlush(String tag, String content) {
        if (logEnable) {
            android.util.Log.v(tag, content);
        }
    }

    /**
     * Checks debugLogEnable instead of logEnable. When toFile is true it calls
     * appenderFlush(false) after printing.
     */
    public static void debugLog(String tag, String content, boolean toFile) {
        if (debugLogEnable) {
            android.util.Log.d(tag, content);
            if (toFile) {
                appenderFlush(false);
            }
        }
    }
}
