package com.tencent.gamehelper.open;

import android.app.Application;
import android.content.Context;

/**
 * 游戏调用的Camp开放SDK入口：转到CampOpenAPI.instance。
 * init registers SDKActivityManager, whose current activity starts Camp and the browser.
 */
public class CampOpenSDK {

    public static void init(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new SDKActivityManager());
        CampOpenAPI.instance.init(SDKActivityManager::getCurrentActivity, context.getApplicationContext());
    }

    public static void registerApp(String appId) {
        CampOpenAPI.instance.registerApp(appId);
    }

    public static void setConfig(Config config) {
        CampOpenAPI.instance.setConfig(config);
    }

    public static void openCamp(String schema, String scene, OpenInnerBrowserHandler browserHandler, CampCallback callback) {
        CampOpenAPI.instance.openCamp(schema, scene, browserHandler, callback);
    }

    public static void sendMessage(CampMessage message, CampCallback callback) {
        CampOpenAPI.instance.sendMessage(message, callback);
    }
}
