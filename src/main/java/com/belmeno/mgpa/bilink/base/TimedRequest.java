/*
 * Adds an optional timeout to BaseRequest. start schedules a TaskScheduler task when timeoutMillis
 * is positive. If the request is still started when that task fires, it fails the request with
 * ERR_TIMEOUT. cancel, fail and complete each cancel the pending task first, so a request that has
 * finished is not timed out later.
 */
package com.belmeno.mgpa.bilink.base;

import android.os.Handler;

import com.belmeno.mgpa.bilink.BiLinkErrorCode;
import com.belmeno.mgpa.bilink.request.RequestType;

/**
 * base request with timeout check
 */
public abstract class TimedRequest extends BaseRequest {
    /**
     * Non-null only between start and the first of timeout, fail, complete or cancel.
     */
    private Runnable timeoutTask;
    protected long timeoutMillis;

    public TimedRequest(RequestType type) {
        super(type);
    }

    /**
     * The setter overrides return TimedRequest so that a chain of calls can continue into
     * setTimeout.
     */
    @Override
    public TimedRequest setHandler(Handler handler) {
        super.setHandler(handler);
        return this;
    }

    @Override
    public TimedRequest setRequestListener(ResultCallback requestListener) {
        super.setRequestListener(requestListener);
        return this;
    }

    @Override
    public TimedRequest setCallback(FailCallback callback) {
        super.setCallback(callback);
        return this;
    }

    @Override
    public void cancel() {
        if (timeoutTask != null) {
            TaskScheduler.cancel(timeoutTask);
            timeoutTask = null;
        }
        super.cancel();
    }

    @Override
    public void start() {
        // A value of zero or less schedules no timeout. The task is scheduled before super.start,
        // so even a start that completes at once finds it and cancels it.
        if (timeoutMillis > 0) {
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    // Cleared first so that the fail below does not try to cancel the task that is
                    // already running.
                    timeoutTask = null;
                    if (started) {
                        fail(BiLinkErrorCode.ERR_TIMEOUT, "request timeout");
                    }
                }
            };
            TaskScheduler.schedule(timeoutTask, timeoutMillis);
        }
        super.start();
    }

    public long getTimeout() {
        return timeoutMillis;
    }

    public TimedRequest setTimeout(long timeoutMillis) {
        // Once the pending task fires or is cancelled, the field is null again and a new value is
        // accepted.
        if (timeoutTask != null) {
            throw new IllegalStateException("Request already started");
        }
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    @Override
    public void fail(int errorCode, String errorMsg) {
        if (timeoutTask != null) {
            TaskScheduler.cancel(timeoutTask);
            timeoutTask = null;
        }
        super.fail(errorCode, errorMsg);
    }

    @Override
    public boolean complete(ActiveRequest resquest) {
        if (timeoutTask != null) {
            TaskScheduler.cancel(timeoutTask);
            timeoutTask = null;
        }
        return super.complete(resquest);
    }
}
