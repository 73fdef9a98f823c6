package com.belmeno.mgpa.bilink.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task once after a delay, on the SDK's scheduler, unless it is cancelled first.
 */
public class TaskScheduler {
    private static final Map<Runnable, ScheduledFuture<?>> TASKS = new ConcurrentHashMap<>();

    public static void schedule(final Runnable task, long delayMillis) {
        TASKS.put(task, BiLinkExecutors.getInstance().getScheduler().schedule(new Runnable() {
            @Override
            public void run() {
                TASKS.remove(task);
                task.run();
            }
        }, delayMillis, TimeUnit.MILLISECONDS));
    }

    public static void cancel(Runnable task) {
        ScheduledFuture<?> future = TASKS.remove(task);
        if (future != null) {
            future.cancel(false);
        }
    }
}
