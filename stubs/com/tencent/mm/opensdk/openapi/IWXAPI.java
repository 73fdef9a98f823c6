/*
 * Stand-in for the maker's WeChat open SDK (com.tencent.mm.opensdk): the app's handle on WeChat.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Opens WeChat with the request; false when it cannot be sent. */
    boolean sendReq(BaseReq req);

    /** Hands WeChat's answer in the intent to the handler; false when the intent holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
