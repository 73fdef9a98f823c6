/*
 * Runs a group of Task objects on TaskExecutor at the same time and blocks the caller until each
 * has finished. A CountDownLatch sized to the task count is counted down once per task, a failure
 * is stored in a shared field, and runAll rethrows the stored failure once the latch opens.
 */
package com.volcengine.zeus.parallel;

import android.content.pm.PackageManager;

import com.volcengine.zeus.thread.TaskExecutor;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;

public final class ParallelRunner {
    /**
     * Starts at tasks.length; with zero tasks, await returns at once.
     */
    final CountDownLatch latch;
    /**
     * When several tasks fail, the last write wins; countDown after the write and await in runAll
     * make it visible to the caller.
     */
    Throwable error;

    private ParallelRunner(Task[] tasks) {
        this.latch = new CountDownLatch(tasks.length);
        for (final Task task : tasks) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public final void run() {
                    try {
                        task.execute();
                    } catch (Throwable t) {
                        ParallelRunner.this.error = t;
                    }
                    // Counted down after the catch, so a failing task still releases the latch and
                    // runAll does not hang on it.
                    ParallelRunner.this.latch.countDown();
                }
            });
        }
    }

    // Runs all tasks in parallel, waits for them and rethrows a recorded failure without wrapping it.
    public static void runAll(Task... tasks) {
        ParallelRunner parallelRunner = new ParallelRunner(tasks);
        try {
            parallelRunner.latch.await();
        } catch (InterruptedException e) {
            // Interruption ends the wait but not the tasks, which keep running.
            throw new RuntimeException(e);
        }
        Throwable error = parallelRunner.error;
        if (error != null) {
            throw ParallelRunner.<RuntimeException>sneakyThrow(error);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception passes through unchanged; the declared
        // return type only lets callers write throw.
        throw (T) thrown;
    }

    public interface Task {
        void execute() throws PackageManager.NameNotFoundException, IOException, IllegalAccessException, JSONException;
    }
}
