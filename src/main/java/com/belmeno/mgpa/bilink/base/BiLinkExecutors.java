package com.belmeno.mgpa.bilink.base;

import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's shared threads: a pool for short background work and a scheduler for delayed work.
 * Both are made again on first use after shutdownExecutors, so a later init gets working pools.
 */
public class BiLinkExecutors {
    private static final BiLinkExecutors INSTANCE = new BiLinkExecutors();

    private ExecutorService executor;
    private ScheduledExecutorService scheduler;

    public static BiLinkExecutors getInstance() {
        return INSTANCE;
    }

    public synchronized ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool(new NamedFactory("BiLink-work"));
        }
        return executor;
    }

    public synchronized ScheduledExecutorService getScheduler() {
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newScheduledThreadPool(2, new NamedFactory("BiLink-scheduler"));
        }
        return scheduler;
    }

    /**
     * A started HandlerThread with this name.
     */
    public HandlerThread createHandlerThread(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.setUncaughtExceptionHandler(ThreadExceptionHandler.Companion.create());
        thread.start();
        return thread;
    }

    public synchronized void shutdownExecutors() {
        if (executor != null) {
            executor.shutdown();
        }
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    private static class NamedFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger counter = new AtomicInteger(0);

        NamedFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, name + "-" + counter.incrementAndGet());
            thread.setUncaughtExceptionHandler(ThreadExceptionHandler.Companion.create());
            return thread;
        }
    }
}
