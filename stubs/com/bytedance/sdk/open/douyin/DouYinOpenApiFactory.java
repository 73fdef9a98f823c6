/*
 * Stand-in for the Douyin open SDK's entry point (com.bytedance.sdk.open.douyin.DouYinOpenApiFactory):
 * keeps the app's set-up and makes the API objects.
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig;
import com.bytedance.sdk.open.aweme.openprofile.api.DouYinProfileApi;
import com.bytedance.sdk.open.aweme.openprofile.impl.DouYinProfileApiImpl;
import com.bytedance.sdk.open.aweme.openticket.api.DouYinTicketApi;
import com.bytedance.sdk.open.aweme.openticket.impl.DouYinTicketApiImpl;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.bytedance.sdk.open.douyin.impl.DouYinOpenApiImpl;

public class DouYinOpenApiFactory {
    private static String sClientKey;
    private static boolean sDebuggable;
    private static DouYinOpenSDKConfig sConfig;

    public static boolean init(DouYinOpenConfig config) {
        if (config == null || TextUtils.isEmpty(config.clientKey)) {
            return false;
        }
        sClientKey = config.clientKey;
        return true;
    }

    public static void initConfig(DouYinOpenSDKConfig config) {
        sConfig = config;
        sClientKey = config.clientKey;
    }

    public static void setDebuggable(boolean debuggable) {
        sDebuggable = debuggable;
    }

    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApiImpl(activity, sClientKey);
    }

    /** The profile and ticket APIs, which need initConfig's set-up: null before it. */
    public static <T> T createOpenApi(Activity activity, Class<T> type) {
        if (sConfig == null) {
            return null;
        }
        if (type == DouYinTicketApi.class) {
            return type.cast(new DouYinTicketApiImpl(sConfig.hostTicketService));
        }
        if (type == DouYinProfileApi.class) {
            return type.cast(new DouYinProfileApiImpl(sConfig.clientKey));
        }
        throw new UnsupportedOperationException("no " + type.getSimpleName() + " in the Douyin SDK stand-in");
    }
}
