package com.tencent.estv.host.flowTaskLib;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A task's way on: next ends the task, error ends the flow with the message, interrupt ends the
 * flow at once with a result. Only the first call counts.
 */
public class FlowTaskDispatcher<T> {
    private final FlowTaskExecutor<T> mExecutor;
    private final FlowTaskExecutor<T>.Step mStep;
    private final FlowTask<T> mTask;
    private final long mStartTime = System.currentTimeMillis();
    private final AtomicBoolean mDone = new AtomicBoolean();

    FlowTaskDispatcher(FlowTaskExecutor<T> executor, FlowTaskExecutor<T>.Step step, FlowTask<T> task) {
        mExecutor = executor;
        mStep = step;
        mTask = task;
    }

    public void next() {
        if (mDone.compareAndSet(false, true)) {
            mExecutor.taskDone(mStep, mTask, mStartTime);
        }
    }

    public void error(String error) {
        if (mDone.compareAndSet(false, true)) {
            mExecutor.finish(null, error);
        }
    }

    public void interrupt(T data) {
        if (mDone.compareAndSet(false, true)) {
            mExecutor.finish(data, null);
        }
    }
}
