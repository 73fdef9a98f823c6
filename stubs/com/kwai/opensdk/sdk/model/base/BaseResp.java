/*
 * Stand-in for the Kuaishou open SDK's answer (com.kwai.opensdk.sdk.model.base.BaseResp). The
 * Kuaishou app answers with an intent whose extras toBundle writes and the constructor reads.
 */
package com.kwai.opensdk.sdk.model.base;

import android.os.Bundle;

public class BaseResp {
    public int errorCode;
    public String errorMsg;
    public String transaction;
    public String sessionId;

    public BaseResp() {
    }

    public BaseResp(Bundle bundle) {
        errorCode = bundle.getInt("kwai_sdk.error_code");
        errorMsg = bundle.getString("kwai_sdk.error_msg");
        transaction = bundle.getString("kwai_sdk.transaction");
        sessionId = bundle.getString("kwai_sdk.session_id");
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt("kwai_sdk.error_code", errorCode);
        bundle.putString("kwai_sdk.error_msg", errorMsg);
        bundle.putString("kwai_sdk.transaction", transaction);
        bundle.putString("kwai_sdk.session_id", sessionId);
    }
}
