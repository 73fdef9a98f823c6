package com.tencent.estv.livesdk.gameproc;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread after a delay.
 */
public class Delayer {
    public static void doDelay(long delayMs, Runnable task) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
    }
}
