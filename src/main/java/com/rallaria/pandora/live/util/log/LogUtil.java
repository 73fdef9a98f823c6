package com.rallaria.pandora.live.util.log;

import android.util.Log;

/**
 * The module's log: every level goes to android.util.Log under the caller's tag. A null message is
 * logged as "null" instead of throwing.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
