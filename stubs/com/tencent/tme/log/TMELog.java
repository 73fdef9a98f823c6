/*
 * Stand-in for the maker's TME live SDK's log (com.tencent.tme.log.TMELog): writes to the platform
 * log.
 */
package com.tencent.tme.log;

import android.util.Log;

public class TMELog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
