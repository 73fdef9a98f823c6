/*
 * Stand-in for the maker's SuperPlayer SDK (com.tencent.superplayer): the app's registration on
 * the maker's video platform (package, platform id, sdtfrom and app key).
 */
package com.tencent.superplayer.api;

public class TVideoPlatformInfo {
    final String pkgName;
    final int platform;
    final String sdtfrom;
    final String appKey;

    private TVideoPlatformInfo(Builder builder) {
        pkgName = builder.pkgName;
        platform = builder.platform;
        sdtfrom = builder.sdtfrom;
        appKey = builder.appKey;
    }

    public static class Builder {
        private String pkgName;
        private int platform;
        private String sdtfrom;
        private String appKey;

        public Builder pkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public Builder platform(int platform) {
            this.platform = platform;
            return this;
        }

        public Builder sdtfrom(String sdtfrom) {
            this.sdtfrom = sdtfrom;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public TVideoPlatformInfo build() {
            return new TVideoPlatformInfo(this);
        }
    }
}
