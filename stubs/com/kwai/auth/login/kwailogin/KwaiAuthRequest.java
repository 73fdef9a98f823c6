/*
 * Stand-in for the Kuaishou login SDK's request (com.kwai.auth.login.kwailogin.KwaiAuthRequest).
 */
package com.kwai.auth.login.kwailogin;

import android.os.Bundle;

import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI;

import java.util.ArrayList;
import java.util.List;

public class KwaiAuthRequest {
    public final String appId;
    public final String scope;
    public final String state;
    public final String authMode;
    public final int loginType;
    public final boolean enableOpenStatistics;
    private final String[] platformArray;
    private final boolean forceBindPlatform;
    private final String bindPlatform;

    private KwaiAuthRequest(Builder b) {
        appId = b.appId;
        scope = b.scope;
        state = b.state;
        authMode = b.authMode;
        loginType = b.loginType;
        enableOpenStatistics = b.enableOpenStatistics;
        platformArray = b.platformArray;
        forceBindPlatform = b.forceBindPlatform;
        bindPlatform = b.bindPlatform;
    }

    /** The apps that may sign the user in, in order: the bound one first, or only it when forced. */
    public List<String> platforms() {
        List<String> platforms = new ArrayList<>();
        if (bindPlatform != null) {
            platforms.add(bindPlatform);
        }
        if (bindPlatform == null || !forceBindPlatform) {
            for (String platform : platformArray == null ? new String[]{KwaiOpenAPI.PLATFORM_KWAI} : platformArray) {
                if (!platforms.contains(platform)) {
                    platforms.add(platform);
                }
            }
        }
        return platforms;
    }

    public void toBundle(Bundle bundle) {
        bundle.putString("kwai_auth.app_id", appId);
        bundle.putString("kwai_auth.scope", scope);
        bundle.putString("kwai_auth.state", state);
        bundle.putString("kwai_auth.auth_mode", authMode);
        bundle.putInt("kwai_auth.login_type", loginType);
        bundle.putBoolean("kwai_auth.enable_open_statistics", enableOpenStatistics);
    }

    public static class Builder {
        private final String appId;
        private final String scope;
        private String state;
        private String authMode;
        private int loginType;
        private boolean enableOpenStatistics;
        private String[] platformArray;
        private boolean forceBindPlatform;
        private String bindPlatform;

        public Builder(String appId, String scope) {
            this.appId = appId;
            this.scope = scope;
        }

        public Builder setState(String state) {
            this.state = state;
            return this;
        }

        /** "code": the answer carries a code for the server. */
        public Builder setAuthMode(String authMode) {
            this.authMode = authMode;
            return this;
        }

        public Builder setLoginType(int loginType) {
            this.loginType = loginType;
            return this;
        }

        public Builder setPlatformArray(String[] platformArray) {
            this.platformArray = platformArray;
            return this;
        }

        public Builder setEnableOpenStatistics(boolean enableOpenStatistics) {
            this.enableOpenStatistics = enableOpenStatistics;
            return this;
        }

        public Builder setForceBindPlatform(boolean forceBindPlatform) {
            this.forceBindPlatform = forceBindPlatform;
            return this;
        }

        /** One of the platforms ("kwai_app", "nebula_app"); anything else is refused. */
        public Builder setBindPlatform(String bindPlatform) {
            if (KwaiOpenAPI.packageOf(bindPlatform) == null) {
                throw new IllegalArgumentException("unknown platform: " + bindPlatform);
            }
            this.bindPlatform = bindPlatform;
            return this;
        }

        public KwaiAuthRequest build() {
            return new KwaiAuthRequest(this);
        }
    }
}
