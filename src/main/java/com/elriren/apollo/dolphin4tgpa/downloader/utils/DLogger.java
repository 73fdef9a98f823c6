package com.elriren.apollo.dolphin4tgpa.downloader.utils;

import android.util.Log;

/**
 * The downloader's log: to the logger set with setLogger, else to logcat.
 */
public class DLogger {
    private static volatile IDownloadLogger sLogger;

    public static void setLogger(IDownloadLogger logger) {
        sLogger = logger;
    }

    public static void d(String tag, String msg) {
        IDownloadLogger logger = sLogger;
        if (logger != null) {
            logger.d(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        IDownloadLogger logger = sLogger;
        if (logger != null) {
            logger.w(tag, msg);
        } else {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        IDownloadLogger logger = sLogger;
        if (logger != null) {
            logger.e(tag, msg, t);
        } else {
            Log.e(tag, msg, t);
        }
    }
}
