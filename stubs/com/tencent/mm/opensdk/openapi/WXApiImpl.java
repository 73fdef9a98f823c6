/*
 * Stand-in for the maker's WeChat open SDK's API implementation. A request is handed to the WeChat
 * app (package com.tencent.mm) as an intent carrying the request's bundle and the registered app
 * id; it fails when WeChat is not installed. WeChat answers by starting the app's
 * "<package>.wxapi.WXEntryActivity" with the answer's bundle, which handleIntent reads back.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXChannelBind;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendTdiAuth;

class WXApiImpl implements IWXAPI {
    private final Context context;
    private final String appId;
    private String registeredAppId;

    WXApiImpl(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String id) {
        registeredAppId = id;
        return id != null && !id.isEmpty();
    }

    @Override
    public boolean sendReq(BaseReq req) {
        String id = registeredAppId != null ? registeredAppId : appId;
        try {
            context.getPackageManager().getPackageInfo(WXAPIFactory.WECHAT_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("WXAPI", "WeChat is not installed");
            return false;
        }
        if (!req.checkArgs()) {
            return false;
        }
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        Intent intent = new Intent(WXAPIFactory.ACTION_REQUEST).setPackage(WXAPIFactory.WECHAT_PACKAGE).putExtras(bundle)
                .putExtra("_mmessage_appPackage", context.getPackageName()).putExtra("_wxapi_appid", id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        BaseResp resp = extras == null ? null : responseOf(extras.getInt(BaseReq.KEY_TYPE, -1));
        if (resp == null) {
            return false;
        }
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
    }

    private static BaseResp responseOf(int type) {
        switch (type) {
            case SendAuth.TYPE:
                return new SendAuth.Resp();
            case SendTdiAuth.TYPE:
                return new SendTdiAuth.Resp();
            case WXChannelBind.TYPE:
                return new WXChannelBind.Resp();
            case WXOpenBusinessView.TYPE:
                return new WXOpenBusinessView.Resp();
            default:
                return null;
        }
    }
}
