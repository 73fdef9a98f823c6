/*
 * Stand-in for the maker's WeChat open SDK (com.tencent.mm.opensdk): the app's handle on WeChat.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
