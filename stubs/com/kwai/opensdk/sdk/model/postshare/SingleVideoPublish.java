/*
 * Stand-in for the Kuaishou open SDK's single-video post request (com.kwai.opensdk.sdk.model.postshare.SingleVideoPublish).
 */
package com.kwai.opensdk.sdk.model.postshare;

import android.os.Bundle;

import com.kwai.opensdk.sdk.model.base.BaseReq;

public class SingleVideoPublish {
    public static class Req extends BaseReq {
        public PostShareMediaInfo mediaInfo;
        /** A cover image path. */
        public String mCover;

        @Override
        public String getCommand() {
            return "single_video_publish";
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            if (mediaInfo != null) {
                mediaInfo.toBundle(bundle);
            }
            bundle.putString("kwai_sdk.cover", mCover);
        }
    }
}
