/*
 * Writes error messages to the Android log under one fixed tag, each prefixed with ">". Output
 * only happens after setDebugEnabled(true), and the static flag starts false.
 */
package com.tencent.igame.priority.sdk.common.logging;

import android.util.Log;

public class PrefixedLog {

    private static boolean debugEnabled = false;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    private static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void logError(String msg) {
        if (isDebugEnabled()) {
            Log.e(getTag(), ">" + msg);
        }
    }

    private static String getTag() {
        return "PrivilegeSDK";
    }
}
