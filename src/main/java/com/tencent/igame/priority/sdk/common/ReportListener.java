package com.tencent.igame.priority.sdk.common;

/**
 * Receives a handler's result: code 0 with the token, its expiry (seconds) and auth url, or an
 * error code and message.
 */
public interface ReportListener {

    void onResult(int code, String msg, String token, int expire, String url);
}
