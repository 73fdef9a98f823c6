package com.tencent.estv.livesdk.httprequest;

/**
 * The outcome of a signed request: the reply's data, or an error code and message.
 */
public interface BaseResult<T> {
    void onResult(T result);

    void onError(int errorCode, String errorMsg);
}
