/*
 * Stand-in for the Kuaishou open SDK's MultiMediaClip request (com.kwai.opensdk.sdk.model.postshare.MultiMediaClip).
 */
package com.kwai.opensdk.sdk.model.postshare;

import android.os.Bundle;

import com.kwai.opensdk.sdk.model.base.BaseReq;

public class MultiMediaClip {
    public static class Req extends BaseReq {
        public PostShareMediaInfo mediaInfo;

        @Override
        public String getCommand() {
            return "multi_media_clip";
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            if (mediaInfo != null) {
                mediaInfo.toBundle(bundle);
            }
        }
    }
}
