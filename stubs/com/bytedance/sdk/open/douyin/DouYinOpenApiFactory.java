/*
 * Stand-in for the Douyin open SDK's entry point (com.bytedance.sdk.open.douyin.DouYinOpenApiFactory):
 * keeps the app's client key and makes the API objects.
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.bytedance.sdk.open.douyin.impl.DouYinOpenApiImpl;

public class DouYinOpenApiFactory {
    private static String sClientKey;
    private static boolean sDebuggable;

    public static boolean init(DouYinOpenConfig config) {
        if (config == null || TextUtils.isEmpty(config.clientKey)) {
            return false;
        }
        sClientKey = config.clientKey;
        return true;
    }

    public static void initConfig(DouYinOpenSDKConfig config) {
        sClientKey = config.clientKey;
    }

    public static void setDebuggable(boolean debuggable) {
        sDebuggable = debuggable;
    }

    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApiImpl(activity, sClientKey);
    }

    /** The profile and ticket APIs talk to Douyin's servers, which this stand-in does not have. */
    public static <T> T createOpenApi(Activity activity, Class<T> type) {
        throw new UnsupportedOperationException("no " + type.getSimpleName() + " in the Douyin SDK stand-in");
    }
}
