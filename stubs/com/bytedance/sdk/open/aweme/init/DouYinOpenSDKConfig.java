/*
 * Stand-in for the Douyin open SDK's set-up (com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig).
 */
package com.bytedance.sdk.open.aweme.init;

import android.content.Context;

import com.bytedance.sdk.open.aweme.adapter.okhttp.OpenNetworkOkHttpServiceImpl;
import com.bytedance.sdk.open.aweme.core.OpenHostInfoService;
import com.bytedance.sdk.open.aweme.core.OpenHostTicketService;

public class DouYinOpenSDKConfig {
    public final Context context;
    public final String clientKey;
    public final OpenNetworkOkHttpServiceImpl networkService;
    public final OpenHostInfoService hostInfoService;
    public final OpenHostTicketService hostTicketService;

    private DouYinOpenSDKConfig(Builder builder) {
        context = builder.context;
        clientKey = builder.clientKey;
        networkService = builder.networkService;
        hostInfoService = builder.hostInfoService;
        hostTicketService = builder.hostTicketService;
    }

    public static class Builder {
        private Context context;
        private String clientKey;
        private OpenNetworkOkHttpServiceImpl networkService;
        private OpenHostInfoService hostInfoService;
        private OpenHostTicketService hostTicketService;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder clientKey(String clientKey) {
            this.clientKey = clientKey;
            return this;
        }

        public Builder networkService(OpenNetworkOkHttpServiceImpl networkService) {
            this.networkService = networkService;
            return this;
        }

        public Builder hostInfoService(OpenHostInfoService hostInfoService) {
            this.hostInfoService = hostInfoService;
            return this;
        }

        public Builder hostTicketService(OpenHostTicketService hostTicketService) {
            this.hostTicketService = hostTicketService;
            return this;
        }

        public DouYinOpenSDKConfig build() {
            return new DouYinOpenSDKConfig(this);
        }
    }
}
