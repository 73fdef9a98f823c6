/*
 * Routes SDK log output through one static debug switch that starts off, so nothing is printed
 * until setDebugEnabled(true) is called. This flag is separate from PrefixedLog's flag, so each
 * class has to be enabled on its own.
 */
package com.tencent.igame.priority.sdk.common.logging;

import android.util.Log;

public class PrivilegeLog {

    private static boolean debugEnabled = false;

    public static void logError(String msg) {
        if (isDebugEnabled()) {
            Log.e(getTag(), msg);
        }
    }

    public static void logException(Exception exception) {
        if (isDebugEnabled()) {
            exception.printStackTrace();
        }
    }

    /**
     * The tag argument is ignored. Like logException, this prints the stack trace to standard
     * error rather than through android.util.Log.
     */
    public static void logExceptionWithTag(String tag, Exception exception) {
        if (isDebugEnabled()) {
            exception.printStackTrace();
        }
    }

    public static void logInfo(String msg) {
        if (isDebugEnabled()) {
            Log.i(getTag(), msg);
        }
    }

    /**
     * This is the only method here that logs under the caller's tag instead of the fixed SDK tag.
     */
    public static void logInfoWithTag(String tag, String msg) {
        if (isDebugEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void logDebug(String msg) {
        if (isDebugEnabled()) {
            Log.d(getTag(), msg);
        }
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    private static boolean isDebugEnabled() {
        return debugEnabled;
    }

    private static String getTag() {
        return "PrivilegeSDK";
    }
}
