package com.belmeno.mgpa.bilink.base;

import android.os.Handler;

import com.belmeno.mgpa.bilink.BiLinkErrorCode;
import com.belmeno.mgpa.bilink.request.RequestType;

/**
 * An asynchronous request: it is started, then ends once, with complete (the result goes to the
 * request listener) or fail (the code and message go to the callback). Results are delivered on
 * the handler when one is set, else on the calling thread.
 */
public abstract class BaseRequest {
    public RequestType requestType;
    /** Started and not yet ended. */
    public volatile boolean started;
    public ResultCallback requestListener;
    public FailCallback callback;
    public String name;
    public int retryCount;
    public int requestCode;
    public int connectType;
    private Handler handler;
    private boolean ended;

    public BaseRequest(RequestType requestType) {
        this.requestType = requestType;
        this.name = requestType.name();
    }

    public BaseRequest setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    public BaseRequest setRequestListener(ResultCallback requestListener) {
        this.requestListener = requestListener;
        return this;
    }

    public BaseRequest setCallback(FailCallback callback) {
        this.callback = callback;
        return this;
    }

    public BaseRequest setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public BaseRequest setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public void start() {
        started = true;
    }

    /**
     * Ends the request without a result.
     */
    public void cancel() {
        end();
    }

    /**
     * Ends the request with this result; false when it had already ended.
     */
    public boolean complete(final ActiveRequest result) {
        if (!end()) {
            return false;
        }
        final ResultCallback listener = requestListener;
        if (listener != null) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(result);
                }
            });
        }
        return true;
    }

    public void fail(final int errorCode, final String errorMsg) {
        if (!end()) {
            return;
        }
        final FailCallback failCallback = callback;
        if (failCallback != null) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    failCallback.onFail(errorCode, errorMsg);
                }
            });
        }
    }

    public void notifyUnsupported() {
        fail(BiLinkErrorCode.ERR_UN_SUPPORT_OP, "unsupported request: " + requestType);
    }

    private synchronized boolean end() {
        started = false;
        if (ended) {
            return false;
        }
        ended = true;
        return true;
    }

    private void deliver(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
