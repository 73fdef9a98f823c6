/*
 * Stand-in for the WeChat OpenSDK's factory (com.tencent.mm.opensdk.openapi.WXAPIFactory).
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context, appId);
    }
}
