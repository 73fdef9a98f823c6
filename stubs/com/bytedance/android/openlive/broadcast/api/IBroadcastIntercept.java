/*
 * Stand-in for the Douyin live broadcast SDK's start check (com.bytedance.android.openlive.broadcast.api.IBroadcastIntercept): the host decides whether a broadcast may start.
 */
package com.bytedance.android.openlive.broadcast.api;

public interface IBroadcastIntercept {
    void onStartBroadcast(IInterceptResult result);

    interface IInterceptResult {
        void onInterceptResult(boolean canStart, String tips);
    }
}
