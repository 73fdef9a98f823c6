package com.tencent.slugsdk.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONObject;

/**
 * The device's facts as the pages and the request signatures read them.
 */
public class SlugDevice {
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * A JSON object: platform, system version, brand, model, screen size in pixels, density, network
     * type and the SDK version.
     */
    public static String getDeviceInfo(Context context) {
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            JSONObject info = new JSONObject();
            info.put("platform", "Android");
            info.put("systemVersion", getSystemVersion());
            info.put("deviceBrand", getDeviceBrand());
            info.put("deviceModel", getDeviceModel());
            info.put("screenWidth", metrics.widthPixels);
            info.put("screenHeight", metrics.heightPixels);
            info.put("density", metrics.density);
            info.put("networkType", SlugNetWork.getNetworkType(context));
            info.put("sdkVersion", com.tencent.slugsdk.config.SlugConfig.SDK_VERSION);
            return info.toString();
        } catch (Exception e) {
            SlugLog.e("SlugDevice", e);
        }
        return null;
    }
}
