/*
 * Stand-in for the Douyin live broadcast SDK's privacy settings (com.bytedance.android.openlive.broadcast.api.model.BroadcastPrivacyConfig).
 */
package com.bytedance.android.openlive.broadcast.api.model;

public class BroadcastPrivacyConfig {
    public final boolean canUseImei;
    public final boolean canUseMac;

    private BroadcastPrivacyConfig(Builder builder) {
        canUseImei = builder.canUseImei;
        canUseMac = builder.canUseMac;
    }

    public static class Builder {
        private boolean canUseImei = true;
        private boolean canUseMac = true;

        public Builder isCanUseImei(boolean canUseImei) {
            this.canUseImei = canUseImei;
            return this;
        }

        public Builder isCanUseMac(boolean canUseMac) {
            this.canUseMac = canUseMac;
            return this;
        }

        public BroadcastPrivacyConfig build() {
            return new BroadcastPrivacyConfig(this);
        }
    }
}
