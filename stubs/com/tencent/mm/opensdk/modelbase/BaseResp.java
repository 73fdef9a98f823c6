/*
 * Stand-in for the WeChat OpenSDK's answer base (com.tencent.mm.opensdk.modelbase.BaseResp). WeChat
 * answers with an intent whose extras toBundle writes and fromBundle reads.
 */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(BaseReq.KEY_TYPE, getType());
        bundle.putInt("_wxapi_err_code", errCode);
        bundle.putString("_wxapi_err_str", errStr);
        bundle.putString("_wxapi_transaction", transaction);
        bundle.putString("_wxapi_open_id", openId);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_wxapi_err_code");
        errStr = bundle.getString("_wxapi_err_str");
        transaction = bundle.getString("_wxapi_transaction");
        openId = bundle.getString("_wxapi_open_id");
    }
}
