package com.tencent.estv.livesdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for small jobs, run in the order given.
 */
public class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void executeRunnable(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
