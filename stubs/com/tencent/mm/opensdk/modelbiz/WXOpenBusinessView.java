/*
 * Stand-in for the WeChat OpenSDK's answer from a WeChat business page
 * (com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView).
 */
package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXOpenBusinessView {
    public static final int TYPE = 43;

    public static class Resp extends BaseResp {
        public String extMsg;
        public String businessType;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_wxapi_ext_msg", extMsg);
            bundle.putString("_wxapi_business_type", businessType);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            extMsg = bundle.getString("_wxapi_ext_msg");
            businessType = bundle.getString("_wxapi_business_type");
        }
    }
}
