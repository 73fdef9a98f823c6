/*
 * Stand-in for the Douyin live broadcast SDK's account answer (com.bytedance.android.openlive.broadcast.api.IAccountInfoCallback).
 */
package com.bytedance.android.openlive.broadcast.api;

import com.bytedance.android.openlive.broadcast.api.model.AccountInfoResp;

public interface IAccountInfoCallback {
    void onResult(AccountInfoResp resp);
}
