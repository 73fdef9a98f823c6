/*
 * Stand-in for the Kuaishou open SDK's SinglePicturePublish request (com.kwai.opensdk.sdk.model.postshare.SinglePicturePublish).
 */
package com.kwai.opensdk.sdk.model.postshare;

import android.os.Bundle;

import com.kwai.opensdk.sdk.model.base.BaseReq;

public class SinglePicturePublish {
    public static class Req extends BaseReq {
        public PostShareMediaInfo mediaInfo;

        @Override
        public String getCommand() {
            return "single_picture_publish";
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
