/*
 * Writes Android log lines under one tag and prefixes each line with the caller's file name and
 * line number. Debug lines appear only after setDebugEnable(true), while error and warning lines
 * are always written.
 */
package com.tencent.tmgp.wksdk.core.tools;

import android.util.Log;

/**
 * 日志输出类，统一加上TAG为"WKSDK"，和输出调用的位置
 */
public class WKLog {
    private static final String TAG = "WKSDK";
    private static boolean isDebugEnable = false;

    public static void setDebugEnable(boolean enable) {
        isDebugEnable = enable;
    }

    private static String formatLogMessage(String message) {
        // Frame 0 is this method and frame 1 is the public d, e or w wrapper, so frame 2 is the
        // code that asked to log.
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        if(stackTrace.length >= 2) {
            StackTraceElement element = stackTrace[2];
            String fileName = element.getFileName();
            return "[" + fileName + ":" + element.getLineNumber() + "] " + message;
        }
        return message;
    }

    public static void d(String message) {
        if (isDebugEnable) {
            Log.d(TAG, formatLogMessage(message));
        }
    }

    public static void e(String message) {
        Log.e(TAG, formatLogMessage(message));
    }

    public static void w(String message) {
        Log.w(TAG, formatLogMessage(message));
    }
}
