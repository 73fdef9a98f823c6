package com.tencent.weishi.gamesdk.core.gametemplate;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Times a step: the first mark of a name starts it, the second logs the time taken.
 */
public class TimeConsumer {
    private static final String TAG = "TimeConsumer";
    private static final Map<String, Long> starts = new HashMap<>();

    public static synchronized void timerMark(String name) {
        Long start = starts.remove(name);
        if (start == null) {
            starts.put(name, SystemClock.elapsedRealtime());
        } else {
            Log.d(TAG, name + " took " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
