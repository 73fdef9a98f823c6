/*
 * Receives the results the Douyin SDK delivers back into the app and passes each one to every
 * handler in the shared mDouyinMessagesQueue. onCreate, or onNewIntent when the activity is
 * reused, builds a DouYinOpenApi and asks it to parse the incoming intent, which calls back into
 * onResp or onErrorIntent. If the API does not handle the intent, the user is sent back to the
 * main activity. The current activity in WDPlatform is cleared on each response and on destroy.
 */
package com.tencent.tmgp.wdsdk.douyin.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.Toast;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.tencent.tmgp.wdsdk.core.WDPlatform;
import com.tencent.tmgp.wdsdk.core.tools.WDLog;
import com.tencent.tmgp.wdsdk.core.tools.WDTools;

/**
 * Entry activity the Douyin SDK opens to deliver results. It forwards each response, and each
 * error intent, to every handler in mDouyinMessagesQueue and then closes itself.
 */
public class DouYinEntryActivity extends Activity implements IApiEventHandler {
    public static final int DOUYIN_AUTH_CALLBACK = 1;
    public static final int DOUYIN_ABILITY_CALLBACK = 2;
    public static final int DOUYIN_SHARE_CALLBACK = 3;

    /**
     * Shared by all instances and never pruned in this class, so a handler stays registered until
     * other code removes it; null entries are skipped when notifying.
     */
    public static SparseArray<IApiEventHandler> mDouyinMessagesQueue = new SparseArray<>();

    private static DouYinOpenApi douyinOpenApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WDLog.d("DouYinEntryActivity onCreate start");
        super.onCreate(savedInstanceState);
        // Built from WDPlatform's current activity; if this returns null, nothing handles the
        // intent and the activity simply stays open.
        douyinOpenApi = DouyinCommon.createDouyinOpenApi();
        if(douyinOpenApi != null){
            if(!douyinOpenApi.handleIntent(getIntent(),this)) {
                WDTools.goBackToMainActivity(this, getIntent());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        WDLog.d("DouYinEntryActivity onNewIntent start");
        super.onNewIntent(intent);
        // Replacing the stored intent keeps later getIntent() calls in line with the intent now
        // being handled.
        setIntent(intent);
        // The API is created here too in case onCreate got null from the factory, since the field
        // is static and may still be unset.
        if(douyinOpenApi == null) {
            douyinOpenApi = DouyinCommon.createDouyinOpenApi();
        }
        if(douyinOpenApi != null && !douyinOpenApi.handleIntent(intent,this)) {
            WDTools.goBackToMainActivity(this, intent);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WDLog.d("DouYinEntryActivity onConfigurationChanged");
    }

    @Override
    protected void onDestroy() {
        WDLog.d("onDestroy start");
        super.onDestroy();
        WDPlatform.setActivityCur(null);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        WDLog.d("onReq mDouyinMessagesQueue size: " + mDouyinMessagesQueue.size());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        WDLog.d("onResp mDouyinMessagesQueue size: " + mDouyinMessagesQueue.size());

        // 置空DouYinEntryActivity
        WDPlatform.setActivityCur(null);

        // 逐个通知
        SparseArray<IApiEventHandler> temp = mDouyinMessagesQueue.clone();
        // Iterating a shallow clone means a handler that adds or removes queue entries inside its
        // onResp cannot shift the indices mid-loop.
        for (int i = 0; i < temp.size(); ++i) {
            final IApiEventHandler handler = temp.valueAt(i);
            if (handler != null) {
                handler.onResp(baseResp);
            }
        }
        // 如果当前Activity尚未结束，执行finish关闭Activity
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onErrorIntent(Intent intent) {
        Toast.makeText(this, "Intent出错", Toast.LENGTH_LONG).show();
        // Uses the same snapshot loop as onResp, but this path neither finishes the activity nor
        // clears WDPlatform's current activity.
        SparseArray<IApiEventHandler> temp = mDouyinMessagesQueue.clone();
        for (int i = 0; i < temp.size(); ++i) {
            if (temp.valueAt(i) != null) {
                temp.valueAt(i).onErrorIntent(intent);
            }
        }
    }
}
