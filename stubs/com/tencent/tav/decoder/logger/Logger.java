/* Stand-in for TAV's logger (the maker's video-editing library is not rebuilt): logcat. */
package com.tencent.tav.decoder.logger;

import android.util.Log;

public class Logger {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
