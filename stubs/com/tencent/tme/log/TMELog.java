/*
 * Stand-in for the maker's TME SDK log (com.tencent.tme.log.TMELog): logcat.
 */
package com.tencent.tme.log;

import android.util.Log;

public class TMELog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
