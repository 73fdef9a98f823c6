/*
 * Stand-in for the maker's WeChat open SDK (com.tencent.mm.opensdk). WeChat itself is not rebuilt:
 * see WXApiImpl.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ACTION_REQUEST = "com.tencent.mm.opensdk.action.REQUEST";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context, appId);
    }
}
