/*
 * Stand-in for the Douyin open SDK's sign-in with Douyin (com.bytedance.sdk.open.aweme.authorize.model.Authorization):
 * the request that asks the Douyin app for an authorisation code, and its answer.
 */
package com.bytedance.sdk.open.aweme.authorize.model;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Authorization {
    public static final int TYPE_REQUEST = 1;
    public static final int TYPE_RESPONSE = 2;

    public static class Request extends BaseReq {
        /** The permissions asked for, comma-separated. */
        public String scope;

        @Override
        public int getType() {
            return TYPE_REQUEST;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("douyin_sdk.scope", scope);
        }
    }

    public static class Response extends BaseResp {
        /** The code the game's server exchanges for the Douyin account. */
        public String authCode;
        public String grantedPermissions;

        @Override
        public int getType() {
            return TYPE_RESPONSE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("douyin_sdk.auth_code", authCode);
            bundle.putString("douyin_sdk.granted_permissions", grantedPermissions);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            authCode = bundle.getString("douyin_sdk.auth_code");
            grantedPermissions = bundle.getString("douyin_sdk.granted_permissions");
        }
    }
}
