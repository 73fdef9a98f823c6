package com.tencent.estv.host.flowTaskLib;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A shared pool for work off the calling thread.
 */
public class GeneralExecutor {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static Executor executor() {
        return EXECUTOR;
    }
}
