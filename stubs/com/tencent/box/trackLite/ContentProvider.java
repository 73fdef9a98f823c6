/*
 * Stand-in for the maker's event reporting library (com.tencent.box.trackLite): the reporter's
 * common fields and its param provider.
 */
package com.tencent.box.trackLite;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContentProvider {
    final Map<String, String> fields;
    final IParamProvider paramProvider;

    private ContentProvider(Builder builder) {
        fields = new LinkedHashMap<>(builder.fields);
        paramProvider = builder.paramProvider;
    }

    public static class Builder {
        private final Map<String, String> fields = new LinkedHashMap<>();
        private final IParamProvider paramProvider;

        public Builder(IParamProvider paramProvider) {
            this.paramProvider = paramProvider;
        }

        private Builder set(String key, String value) {
            fields.put(key, value);
            return this;
        }

        public Builder setAttaId(String value) {
            return set("attaId", value);
        }

        public Builder setToken(String value) {
            return set("token", value);
        }

        public Builder setAppID(String value) {
            return set("appId", value);
        }

        public Builder setAppKey(String value) {
            return set("appKey", value);
        }

        public Builder setAppVersion(String value) {
            return set("appVersion", value);
        }

        public Builder setOpenID(String value) {
            return set("openId", value);
        }

        public Builder setUID(String value) {
            return set("uid", value);
        }

        public Builder setAccType(String value) {
            return set("accType", value);
        }

        public Builder setAreaId(String value) {
            return set("areaId", value);
        }

        public Builder setBusiness(String value) {
            return set("business", value);
        }

        public Builder setDevice(String value) {
            return set("device", value);
        }

        public Builder setBID(String value) {
            return set("bid", value);
        }

        public Builder setGameId(String value) {
            return set("gameId", value);
        }

        public Builder setPartition(String value) {
            return set("partition", value);
        }

        public Builder setRoleId(String value) {
            return set("roleId", value);
        }

        public Builder setSdkAppId(String value) {
            return set("sdkAppId", value);
        }

        public Builder setRefer(String value) {
            return set("refer", value);
        }

        public ContentProvider build() {
            return new ContentProvider(this);
        }
    }
}
