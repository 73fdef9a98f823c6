/*
 * Stand-in for the Xiaohongshu share SDK's share answer (com.xingin.xhssharesdk.callback.XhsShareCallback).
 * onError2 carries the new error code beside the old one.
 */
package com.xingin.xhssharesdk.callback;

public interface XhsShareCallback {
    void onSuccess(String sessionId);

    void onError(String sessionId, int errorCode, String errorMessage, Throwable throwable);

    void onError2(String sessionId, int newErrorCode, int oldErrorCode, String errorMessage, Throwable throwable);
}
