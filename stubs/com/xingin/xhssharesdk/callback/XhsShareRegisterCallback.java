/*
 * Stand-in for the Xiaohongshu share SDK's registration answer (com.xingin.xhssharesdk.callback.XhsShareRegisterCallback).
 */
package com.xingin.xhssharesdk.callback;

public interface XhsShareRegisterCallback {
    void onSuccess();

    void onError(int errorCode, String errorMessage, Exception exception);
}
