/*
 * Stand-in for the Douyin live broadcast SDK's login answer (com.bytedance.android.openlive.broadcast.api.AccountAuthCallback).
 */
package com.bytedance.android.openlive.broadcast.api;

public interface AccountAuthCallback {
    void onSuccess();

    void onFailed(int code, String message);
}
