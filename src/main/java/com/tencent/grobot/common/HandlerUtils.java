package com.tencent.grobot.common;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtils {
    private static Handler sMainHandler;

    /** One handler on the main thread, shared by the SDK. */
    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
