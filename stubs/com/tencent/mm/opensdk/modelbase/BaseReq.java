/*
 * Stand-in for the maker's WeChat open SDK (com.tencent.mm.opensdk): a request to WeChat. A request
 * travels to WeChat as the extras of an intent: toBundle writes them.
 */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public static final String KEY_TYPE = "_wxapi_command_type";

    public String transaction;
    public String openId;

    public abstract int getType();

    public boolean checkArgs() {
        return true;
    }

    /** Writes the request into the bundle handed to WeChat. */
    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putString("_wxapi_basereq_transaction", transaction);
        bundle.putString("_wxapi_basereq_openid", openId);
    }
}
