package com.tencent.estv.livesdk.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Drops a repeated call: the same call again within 500 ms of the last one let through (a double
 * tap) is filtered.
 */
public class CallFilter {
    private static final long INTERVAL_MS = 500;
    private static final Map<String, Long> LAST_CALL = new HashMap<>();

    public static synchronized boolean isFilter(String method) {
        long now = SystemClock.elapsedRealtime();
        Long last = LAST_CALL.get(method);
        if (last != null && now >= last && now - last < INTERVAL_MS) {
            return true;
        }
        LAST_CALL.put(method, now);
        return false;
    }
}
