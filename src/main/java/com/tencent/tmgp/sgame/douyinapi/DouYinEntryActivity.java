/*
 * Receives the Douyin open SDK's result intent in a short-lived activity and forwards the outcome
 * to Unity. onCreate builds a DouYinOpenApi and passes the launching intent to handleIntent, which
 * calls back into onReq, onResp or onErrorIntent on this object. onResp reports to the Unity
 * object and then closes the activity.
 */
package com.tencent.tmgp.sgame.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.unity3d.player.UnityPlayer;

public class DouYinEntryActivity extends Activity implements IApiEventHandler {

    private final String TAG = "DouYinEntryActivity";

    DouYinOpenApi douYinOpenApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        douYinOpenApi = DouYinOpenApiFactory.create(this);
        douYinOpenApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(TAG,  "onResp ClassName: " + baseResp.getClass().getName() +
                " type: " + baseResp.getType() + " errorCode: " + baseResp.errorCode + " errorMsg: " + baseResp.errorMsg);
        // The type checks only choose what extra detail to log; every response, whatever its class
        // or type, reaches the UnitySendMessage below.
        if(baseResp instanceof Share.Response && baseResp.getType() == 4) {
            Share.Response response = (Share.Response) baseResp;
            Log.d(TAG,  "SHARE_CONTENT_TO_TT_RESP state: " + response.state + " subErrorCode: " + response.subErrorCode);
        } else if(baseResp instanceof ShareToContact.Response && baseResp.getType() == 6) {
            ShareToContact.Response response = (ShareToContact.Response) baseResp;
        }
        // Unity gets errorCode and errorMsg joined by "_"; for example, code 0 with a null message
        // becomes "0_null", since string concatenation prints null as "null".
        UnityPlayer.UnitySendMessage("BootObj/DouyinAgent", "OnShareCallBack", baseResp.errorCode + "_" + baseResp.errorMsg);
        finish();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        Log.d(TAG,  "DouYinEntryActivity onErrorIntent");
    }
}
