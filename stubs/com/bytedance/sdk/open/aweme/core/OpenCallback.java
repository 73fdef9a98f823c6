/*
 * Stand-in for the Douyin open SDK's asynchronous answer (com.bytedance.sdk.open.aweme.core.OpenCallback).
 */
package com.bytedance.sdk.open.aweme.core;

public interface OpenCallback<T> {
    void onSuccess(T result);

    void onFail(int code, String message);
}
