package com.tencent.estv.livesdk.httprequest.bean;

/**
 * A server reply: result 0 means success, and data holds the answer.
 */
public class BaseResp<T> {
    public int result;
    public T data;

    public boolean isSuccessful() {
        return result == 0;
    }
}
