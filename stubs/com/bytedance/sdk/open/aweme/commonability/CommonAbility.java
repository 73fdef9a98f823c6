/*
 * Stand-in for the Douyin open SDK's common abilities (com.bytedance.sdk.open.aweme.commonability.CommonAbility):
 * a request that opens one of the Douyin app's pages (commonType names it, data carries its
 * arguments as JSON), and its answer.
 */
package com.bytedance.sdk.open.aweme.commonability;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class CommonAbility {
    public static final int TYPE_REQUEST = 7;
    public static final int TYPE_RESPONSE = 8;

    public static class Request extends BaseReq {
        public int commonType;
        public String mState;
        public String data;

        @Override
        public int getType() {
            return TYPE_REQUEST;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("douyin_sdk.common_type", commonType);
            bundle.putString("douyin_sdk.state", mState);
            bundle.putString("douyin_sdk.common_data", data);
        }
    }

    public static class Response extends BaseResp {
        @Override
        public int getType() {
            return TYPE_RESPONSE;
        }
    }
}
