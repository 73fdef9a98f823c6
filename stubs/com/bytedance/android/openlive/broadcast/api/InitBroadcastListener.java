/*
 * Stand-in for the Douyin live broadcast SDK's set-up answer (com.bytedance.android.openlive.broadcast.api.InitBroadcastListener).
 */
package com.bytedance.android.openlive.broadcast.api;

public interface InitBroadcastListener {
    void onInitializeSuccess();

    void onInitializeFail(String message);
}
