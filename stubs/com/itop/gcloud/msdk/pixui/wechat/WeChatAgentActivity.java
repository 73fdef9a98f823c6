/*
 * Stand-in for MSDK's WeChat entry base (com.itop.gcloud.msdk.pixui.wechat.WeChatAgentActivity).
 * MSDK's own WeChat sign-in is not rebuilt: this hands WeChat's answers in the intent to onResp
 * and closes; what no subclass takes is logged.
 */
package com.itop.gcloud.msdk.pixui.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatAgentActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "MSDK WeChatAgent";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (!WXAPIFactory.createWXAPI(this, null, false).handleIntent(intent, this)) {
            Log.i(TAG, "no WeChat answer in " + intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i(TAG, "onReq type " + req.getType());
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "onResp type " + resp.getType() + " errCode " + resp.errCode);
        if (!isFinishing()) {
            finish();
        }
    }
}
