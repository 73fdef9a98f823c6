package com.tencent.up.nb.common;

import android.util.Log;

/**
 * The NB runtime's log. Debug lines are written only while logging is enabled (Debug.setLogEnable),
 * errors always.
 */
public class TLog {
    public static void d(String tag, String msg) {
        if (Debug.isLogEnable()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
