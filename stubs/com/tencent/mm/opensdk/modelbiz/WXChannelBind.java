/*
 * Stand-in for the WeChat OpenSDK's Channels account binding (com.tencent.mm.opensdk.modelbiz.WXChannelBind):
 * the request for a WeChat open id, and the answer whose extMsg is JSON.
 */
package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXChannelBind {
    public static final int TYPE = 41;

    public static class Req extends BaseReq {
        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        public String extMsg;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_wxapi_ext_msg", extMsg);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            extMsg = bundle.getString("_wxapi_ext_msg");
        }
    }
}
