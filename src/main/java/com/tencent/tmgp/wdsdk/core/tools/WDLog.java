/*
 * Writes to the Android log under one tag and prefixes each message with the caller's file and
 * line. Debug output is dropped unless setDebugEnable(true) was called, while errors and warnings
 * are always written.
 */
package com.tencent.tmgp.wdsdk.core.tools;

public class WDLog {
    private static final String TAG = "WDSDK";
    private static boolean isDebugEnable;

    public static void setDebugEnable(boolean isEnable) {
        isDebugEnable = isEnable;
    }

    private static String formatLogMessage(String msg) {
        StackTraceElement[] elements = new Throwable().getStackTrace();
        if (elements.length >= 2) {
            // Index 2 skips formatLogMessage and the d/e/w wrapper, so the prefix names the code
            // that called WDLog.
            StackTraceElement element = elements[2];
            return "[" + element.getFileName() + ":" + element.getLineNumber() + "] " + msg;
        }

        return msg;
    }

    public static void d(String msg) {
        if (isDebugEnable) {
            android.util.Log.d(TAG, formatLogMessage(msg));
        }
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, formatLogMessage(msg));
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, formatLogMessage(msg));
    }
}
