/*
 * Stand-in for the WeChat OpenSDK's request that opens a Channels profile
 * (com.tencent.mm.opensdk.modelbiz.WXChannelOpenProfile).
 */
package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXChannelOpenProfile {
    public static final int TYPE = 42;

    public static class Req extends BaseReq {
        public String userName;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public boolean checkArgs() {
            return !TextUtils.isEmpty(userName);
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_wxapi_user_name", userName);
        }
    }
}
