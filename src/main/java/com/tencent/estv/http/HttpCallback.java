package com.tencent.estv.http;

/**
 * The outcome of a request: the body of an HTTP 200 answer, or the code and message of a failure.
 */
public interface HttpCallback {
    void onSuccess(String response);

    void onFail(int code, String msg);
}
