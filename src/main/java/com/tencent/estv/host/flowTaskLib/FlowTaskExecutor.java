package com.tencent.estv.host.flowTaskLib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs a flow over one data object: its steps in the order added, each step once all tasks of the
 * step before have called next. The tasks given to one addFlow form one step and run side by
 * side: each is started in turn, none waits for another to end. The result comes once, from the
 * thread that ends the flow.
 */
public class FlowTaskExecutor<T> {
    private static final String TAG = "FlowTask";

    private final T mData;
    private final List<FlowTask<T>[]> mSteps = new ArrayList<>();
    private final AtomicBoolean mFinished = new AtomicBoolean();
    private FlowTaskResult<T> mResult;

    private FlowTaskExecutor(T data) {
        mData = data;
    }

    public static <T> FlowTaskExecutor<T> create(T data) {
        return new FlowTaskExecutor<>(data);
    }

    @SafeVarargs
    public final FlowTaskExecutor<T> addFlow(FlowTask<T>... tasks) {
        mSteps.add(tasks);
        return this;
    }

    public void execute(FlowTaskResult<T> result) {
        mResult = result;
        runStep(0);
    }

    class Step {
        final int index;
        final AtomicInteger pending;

        Step(int index, int tasks) {
            this.index = index;
            pending = new AtomicInteger(tasks);
        }
    }

    private void runStep(int index) {
        if (mFinished.get()) {
            return;
        }
        if (index >= mSteps.size()) {
            finish(mData, null);
            return;
        }
        FlowTask<T>[] tasks = mSteps.get(index);
        if (tasks.length == 0) {
            runStep(index + 1);
            return;
        }
        Step step = new Step(index, tasks.length);
        for (FlowTask<T> task : tasks) {
            if (mFinished.get()) {
                return;
            }
            task.process(mData, new FlowTaskDispatcher<>(this, step, task));
        }
    }

    void taskDone(Step step, FlowTask<T> task, long startTime) {
        if (task instanceof FlowRecord) {
            Log.i(TAG, task.getClass().getSimpleName() + " took " + (System.currentTimeMillis() - startTime) + " ms");
        }
        if (step.pending.decrementAndGet() == 0) {
            runStep(step.index + 1);
        }
    }

    void finish(T data, String error) {
        if (!mFinished.compareAndSet(false, true) || mResult == null) {
            return;
        }
        if (error != null) {
            mResult.onError(error);
        } else {
            mResult.onResult(data);
        }
    }
}
