package com.tencent.tga.livesdk.uitl;

import android.os.SystemClock;

/**
 * Drops a second start that comes within a second of the one before.
 */
public class NoDoubleClickUtils {

    private static final long MIN_INTERVAL_MS = 1000;

    private static long sLastClickTime = 0;

    /** True when the last start was less than a second ago; records this one otherwise. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (sLastClickTime != 0 && now - sLastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    /** Forgets the last start, so that the next one is not dropped. */
    public static synchronized void initLastClickTime() {
        sLastClickTime = 0;
    }
}
