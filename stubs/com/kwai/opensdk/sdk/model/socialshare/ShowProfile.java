/*
 * Stand-in for the Kuaishou open SDK's request to show a Kuaishou user's profile (com.kwai.opensdk.sdk.model.socialshare.ShowProfile).
 */
package com.kwai.opensdk.sdk.model.socialshare;

import android.os.Bundle;

import com.kwai.opensdk.sdk.model.base.BaseReq;

public class ShowProfile {
    public static class Req extends BaseReq {
        public String targetOpenId;
        public boolean enableOpenStatistics;

        @Override
        public String getCommand() {
            return "show_profile";
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("kwai_sdk.target_open_id", targetOpenId);
            bundle.putBoolean("kwai_sdk.enable_open_statistics", enableOpenStatistics);
        }
    }
}
