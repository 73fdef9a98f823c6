package com.tencent.slugsdk.util;

import android.util.Log;

/**
 * The SDK's log: each line goes to the Android log under the SDK's tag prefix "SlugSDK-".
 */
public class SlugLog {
    private static final String PREFIX = "SlugSDK-";

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable e) {
        Log.e(PREFIX + tag, String.valueOf(e), e);
    }
}
