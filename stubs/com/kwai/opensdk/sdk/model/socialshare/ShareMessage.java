/*
 * Stand-in for the Kuaishou open SDK's message share to a Kuaishou friend (com.kwai.opensdk.sdk.model.socialshare.ShareMessage).
 */
package com.kwai.opensdk.sdk.model.socialshare;

import android.os.Bundle;

import com.kwai.opensdk.sdk.model.base.BaseReq;

public class ShareMessage {
    public static class Req extends BaseReq {
        public KwaiMediaMessage message;

        @Override
        public String getCommand() {
            return "share_message";
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            if (message != null) {
                message.toBundle(bundle);
            }
        }
    }
}
