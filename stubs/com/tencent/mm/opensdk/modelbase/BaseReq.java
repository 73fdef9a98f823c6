/*
 * Stand-in for the WeChat OpenSDK's request base (com.tencent.mm.opensdk.modelbase.BaseReq). A
 * request travels to WeChat as the extras of an intent: toBundle writes them.
 */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public static final String KEY_TYPE = "wx_sdk.type";

    public String transaction;
    public String openId;

    public abstract int getType();

    public boolean checkArgs() {
        return true;
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putString("wx_sdk.transaction", transaction);
        bundle.putString("wx_sdk.open_id", openId);
    }
}
