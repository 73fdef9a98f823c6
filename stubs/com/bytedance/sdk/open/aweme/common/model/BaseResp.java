/*
 * Stand-in for the Douyin open SDK's response base (com.bytedance.sdk.open.aweme.common.model.BaseResp).
 * The Douyin app answers with an intent whose extras toBundle writes and fromBundle reads.
 */
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

public abstract class BaseResp {
    public static final String KEY_ERROR_CODE = "douyin_sdk.error_code";
    public static final String KEY_ERROR_MSG = "douyin_sdk.error_msg";

    public int errorCode;
    public String errorMsg;
    public Bundle extras;

    public abstract int getType();

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(BaseReq.KEY_TYPE, getType());
        bundle.putInt(KEY_ERROR_CODE, errorCode);
        bundle.putString(KEY_ERROR_MSG, errorMsg);
        bundle.putBundle(BaseReq.KEY_EXTRAS, extras);
    }

    public void fromBundle(Bundle bundle) {
        errorCode = bundle.getInt(KEY_ERROR_CODE);
        errorMsg = bundle.getString(KEY_ERROR_MSG);
        extras = bundle.getBundle(BaseReq.KEY_EXTRAS);
    }
}
