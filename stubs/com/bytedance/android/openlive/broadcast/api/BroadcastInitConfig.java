/*
 * Stand-in for the Douyin live broadcast SDK's set-up (com.bytedance.android.openlive.broadcast.api.BroadcastInitConfig).
 */
package com.bytedance.android.openlive.broadcast.api;

import android.app.Application;

import com.bytedance.android.openlive.broadcast.api.model.BroadcastPrivacyConfig;

import java.util.HashMap;
import java.util.Map;

public class BroadcastInitConfig {
    public final Application application;
    public final String appId;
    public final String appName;
    public final String versionName;
    public final long versionCode;
    public final Map<String, String> initExtra;
    public final BroadcastPrivacyConfig privacyConfig;
    public final boolean autoFetchPlugin;
    public final String pluginPath;
    public final InitBroadcastListener initListener;
    public final IBroadcastIntercept intercept;
    public final IAuthInfoDelegate authInfoDelegate;

    private BroadcastInitConfig(Builder b) {
        application = b.application;
        appId = b.appId;
        appName = b.appName;
        versionName = b.versionName;
        versionCode = b.versionCode;
        initExtra = b.initExtra;
        privacyConfig = b.privacyConfig;
        autoFetchPlugin = b.autoFetchPlugin;
        pluginPath = b.pluginPath;
        initListener = b.initListener;
        intercept = b.intercept;
        authInfoDelegate = b.authInfoDelegate;
    }

    public static class Builder {
        private final Application application;
        private final String appId;
        private final String appName;
        private final String versionName;
        private final long versionCode;
        private final Map<String, String> initExtra = new HashMap<>();
        private BroadcastPrivacyConfig privacyConfig;
        private boolean autoFetchPlugin = true;
        private String pluginPath;
        private InitBroadcastListener initListener;
        private IBroadcastIntercept intercept;
        private IAuthInfoDelegate authInfoDelegate;

        public Builder(Application application, String appId, String appName, String versionName, long versionCode) {
            this.application = application;
            this.appId = appId;
            this.appName = appName;
            this.versionName = versionName;
            this.versionCode = versionCode;
        }

        public Builder addInitExtra(Map<String, String> extra) {
            initExtra.putAll(extra);
            return this;
        }

        public Builder privacyConfig(BroadcastPrivacyConfig privacyConfig) {
            this.privacyConfig = privacyConfig;
            return this;
        }

        /** Without fetching, the broadcast plugin must be found at pluginPath. */
        public Builder autoFetchPlugin(boolean autoFetchPlugin) {
            this.autoFetchPlugin = autoFetchPlugin;
            return this;
        }

        public Builder pluginPath(String pluginPath) {
            this.pluginPath = pluginPath;
            return this;
        }

        public Builder setInitBroadcastListener(InitBroadcastListener listener) {
            this.initListener = listener;
            return this;
        }

        public Builder broadcastIntercept(IBroadcastIntercept intercept) {
            this.intercept = intercept;
            return this;
        }

        public Builder authInfoDelegate(IAuthInfoDelegate delegate) {
            this.authInfoDelegate = delegate;
            return this;
        }

        public BroadcastInitConfig build() {
            return new BroadcastInitConfig(this);
        }
    }
}
