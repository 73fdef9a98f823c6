/*
 * Stand-in for the Douyin live broadcast SDK's token source (com.bytedance.android.openlive.broadcast.api.IAuthInfoDelegate): the host hands the SDK the Douyin token it holds, now or after refreshing it.
 */
package com.bytedance.android.openlive.broadcast.api;

import com.bytedance.android.openlive.broadcast.api.model.Token;

public interface IAuthInfoDelegate {
    void getAuthInfo(IAuthCallback callback);

    void updateAuthInfo(IAuthCallback callback);

    interface IAuthCallback {
        void onSuccess(Token token);
    }
}
