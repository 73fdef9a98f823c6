package com.tencent.tga.livesdk;

import android.app.Activity;

import com.loopj.android.tgahttp.httputil.HttpBaseUrlProxy;
import com.tencent.tga.livesdk.update.proxy.UpdateProxy;

/**
 * The config request of init.
 */
public class TGAPluginHttpTool {

    public interface HttpCallBack {
        /** type: the HTTP status; rsp: the server's answer. */
        void onSuc(int type, String rsp);

        void onFail(int code);
    }

    public static void doReqUpdate(PluginAccountBean bean, Activity activity, final HttpCallBack callBack) {
        final UpdateProxy.Param param = new UpdateProxy.Param();
        param.gameUid = bean.gameUid;
        param.areaid = bean.areaid;
        param.openid = bean.openid;
        param.accountType = bean.accountType;
        param.adult_type = bean.adultType;
        param.age = bean.age;
        new UpdateProxy().postReq(activity, new HttpBaseUrlProxy.Callback() {
            @Override
            public void onSuc(int errorCode) {
                callBack.onSuc(errorCode, param.response);
            }

            @Override
            public void onFail(int errorCode) {
                callBack.onFail(errorCode);
            }
        }, param);
    }
}
