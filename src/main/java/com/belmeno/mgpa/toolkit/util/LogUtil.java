package com.belmeno.mgpa.toolkit.util;

import android.util.Log;

/**
 * Logging of the SDK toolkit, under the tag "MGPA".
 */
public class LogUtil {
    private static final String TAG = "MGPA";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
