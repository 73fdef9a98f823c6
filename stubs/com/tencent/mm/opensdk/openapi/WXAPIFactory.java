/*
 * Stand-in for the maker's WeChat open SDK (com.tencent.mm.opensdk). WeChat itself is not rebuilt:
 * a request is handed to the WeChat app (package com.tencent.mm) as an intent carrying the request's
 * bundle and the registered app id; it fails when WeChat is not installed or no app id is
 * registered.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ACTION_REQUEST = "com.tencent.mm.opensdk.action.REQUEST";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredAppId;

            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return id != null && !id.isEmpty();
            }

            @Override
            public boolean sendReq(BaseReq req) {
                String id = registeredAppId != null ? registeredAppId : appId;
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.i("WXAPI", "WeChat is not installed");
                    return false;
                }
                Bundle bundle = new Bundle();
                req.toBundle(bundle);
                Intent intent = new Intent(ACTION_REQUEST).setPackage(WECHAT_PACKAGE).putExtras(bundle)
                        .putExtra("_mmessage_appPackage", context.getPackageName()).putExtra("_wxapi_appid", id)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        };
    }
}
