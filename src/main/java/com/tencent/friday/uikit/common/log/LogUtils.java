package com.tencent.friday.uikit.common.log;

import android.util.Log;

/**
 * The toolkit's log, under the tag "UnityKit".
 */
public final class LogUtils {
    private static final String TAG = "UnityKit";

    private LogUtils() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
