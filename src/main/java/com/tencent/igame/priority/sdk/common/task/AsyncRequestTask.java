package com.tencent.igame.priority.sdk.common.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One step of a check. executeSerial calls onInit, waits delayMillis on the main looper, runs
 * createResult on the SDK's single worker thread (so requests go out one at a time) and hands the
 * result to onResult on the main thread. onPrepare is where a subclass starts the next step.
 */
public abstract class AsyncRequestTask {

    private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "PrivilegeSDK-task");
        thread.setDaemon(true);
        return thread;
    });

    protected Context context;

    /** The stage or event this task stands for, set by onInit. */
    protected int state;

    /** Wait before createResult runs. */
    protected long delayMillis;

    public AsyncRequestTask(Context context) {
        this.context = context;
    }

    protected abstract TaskResult createResult();

    protected void onInit() {
        state = 0;
    }

    protected void onResult(TaskResult result) {
    }

    protected void onPrepare() {
    }

    public void executeSerial() {
        onInit();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(() -> SERIAL_EXECUTOR.execute(() -> {
            TaskResult result;
            try {
                result = createResult();
            } catch (RuntimeException e) {
                PrivilegeLog.logException(e);
                result = new TaskResult(153, String.valueOf(e));
            }
            final TaskResult taskResult = result;
            mainHandler.post(() -> onResult(taskResult));
        }), delayMillis);
    }
}
