/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): the engine's debug log switch; with
 * it on, the engine logs its steps under "Hippy".
 */
package com.tencent.mtt.hippy.utils;

import android.util.Log;

public class LogUtils {
    private static boolean debug;

    public static void enableDebugLog(boolean enable) {
        debug = enable;
    }

    public static void d(String message) {
        if (debug) {
            Log.d("Hippy", message);
        }
    }
}
