package com.tencent.grobot.common;

import android.util.Log;

/**
 * The assistant's log.
 */
public class TLog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
