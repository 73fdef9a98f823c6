/*
 * Stand-in for the WeChat OpenSDK's API implementation. A request goes to the installed WeChat app
 * as an intent whose extras carry it; WeChat answers by starting the app's
 * "<package>.wxapi.WXEntryActivity" with the answer in its extras, which handleIntent reads back.
 */
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXChannelBind;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendTdiAuth;

class WXApiImpl implements IWXAPI {
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    static final String ACTION_REQUEST = "com.tencent.mm.opensdk.action.REQUEST";

    private final Context context;
    private String appId;

    WXApiImpl(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    private boolean weChatInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return weChatInstalled();
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !req.checkArgs() || appId == null || appId.isEmpty() || !weChatInstalled()) {
            return false;
        }
        Bundle extras = new Bundle();
        req.toBundle(extras);
        extras.putString("wx_sdk.app_id", appId);
        extras.putString("wx_sdk.caller_package", context.getPackageName());
        Intent intent = new Intent(ACTION_REQUEST).setPackage(WECHAT_PACKAGE).putExtras(extras);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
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
