/*
 * Stand-in for TimeUtil's natives in the push library libGLiveTP (not rebuilt), as a Robolectric
 * shadow: the monotonic clock since boot, in milliseconds and microseconds.
 */
package com.tencent.glivetp.utils;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TimeUtil.class)
public class ShadowTimeUtil {
    @Implementation
    protected long _getTimeMills() {
        return SystemClock.elapsedRealtime();
    }

    @Implementation
    protected long _getTimeMicro() {
        return SystemClock.elapsedRealtimeNanos() / 1000;
    }
}
