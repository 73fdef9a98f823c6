/*
 * Stand-in for the dynamic-load-apk plugin framework's log (com.ryg.utils.LOG): writes to the
 * platform log.
 */
package com.ryg.utils;

import android.util.Log;

public class LOG {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
