/*
 * Stand-in for the Douyin open SDK's profile-card request (com.bytedance.sdk.open.aweme.openprofile.openmodel.RequestModel):
 * the host (the signed-in Douyin user) and the user whose card is shown.
 */
package com.bytedance.sdk.open.aweme.openprofile.openmodel;

import android.os.Bundle;

public class RequestModel {
    public final String hostOpenId;
    public final String showOpenId;
    public final Bundle extra;

    private RequestModel(Builder builder) {
        hostOpenId = builder.hostOpenId;
        showOpenId = builder.showOpenId;
        extra = builder.extra;
    }

    public static class Builder {
        private String hostOpenId;
        private String showOpenId;
        private Bundle extra;

        public Builder setHostOpenId(String hostOpenId) {
            this.hostOpenId = hostOpenId;
            return this;
        }

        public Builder setShowOpenId(String showOpenId) {
            this.showOpenId = showOpenId;
            return this;
        }

        public Builder setExtra(Bundle extra) {
            this.extra = extra;
            return this;
        }

        public RequestModel build() {
            return new RequestModel(this);
        }
    }
}
