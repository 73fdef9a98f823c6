/*
 * Device and SDK identity values used by the SDK: a GUID set from outside, the Android ID, the OS
 * release, model, brand and manufacturer, and a version string. Model, brand and manufacturer are
 * cached in the application's shared parameters under fixed keys and read through the current
 * context.
 */
package com.tencent.grobot.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.grobot.GRobotApplication;

public class DeviceUtils {
    /**
     * Starts empty; setGUID ignores null or empty input, so once set it cannot be cleared that
     * way.
     */
    public static String guid = "";

    public static void setGUID(String GUID) {
        if (!TextUtils.isEmpty(GUID)) {
            DeviceUtils.guid = GUID;
        }
    }

    public static String getGUID() {
        return DeviceUtils.guid;
    }

    public static String getUniqueId(Context context) {
        String uid = "";
        if (context != null) {
            // With a null context no lookup happens and the empty string is returned.
            uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return uid;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    private static final String SP_KEY_SYSTEM_MODEL = "SYSTEM_MODEL";
    private static final String SP_KEY_DEVICE_BRAND = "DEVICE_BRAND";
    private static final String SP_KEY_MANUFACTURER = "MANUFACTURER";

    /**
     * Returns "" without reading Build when there is no current context. The first call with a
     * context stores Build.MODEL, and later calls return the stored value; an empty stored value
     * triggers a fresh read.
     */
    public static String getSystemModel() {
        String result = "";
        Context context = GRobotApplication.getInstance().getCurrContext();
        if (context != null) {
            result = GRobotApplication.getInstance().getSharedParam(context, SP_KEY_SYSTEM_MODEL, "");
            if (TextUtils.isEmpty(result)) {
                result = Build.MODEL;
                GRobotApplication.getInstance().setSharedParam(context, SP_KEY_SYSTEM_MODEL, result);
            }
        }
        return result;
    }

    /**
     * Same caching as getSystemModel, keyed by DEVICE_BRAND.
     */
    public static String getDeviceBrand() {
        String result = "";
        Context context = GRobotApplication.getInstance().getCurrContext();
        if (context != null) {
            result = GRobotApplication.getInstance().getSharedParam(context, SP_KEY_DEVICE_BRAND, "");
            if (TextUtils.isEmpty(result)) {
                result = Build.BRAND;
                GRobotApplication.getInstance().setSharedParam(context, SP_KEY_DEVICE_BRAND, result);
            }
        }
        return result;
    }

    /**
     * Same caching as getSystemModel, keyed by MANUFACTURER.
     */
    public static String getManufacturer() {
        String result = "";
        Context context = GRobotApplication.getInstance().getCurrContext();
        if (context != null) {
            result = GRobotApplication.getInstance().getSharedParam(context, SP_KEY_MANUFACTURER, "");
            if (TextUtils.isEmpty(result)) {
                result = Build.MANUFACTURER;
                GRobotApplication.getInstance().setSharedParam(context, SP_KEY_MANUFACTURER, result);
            }
        }
        return result;
    }

    /**
     * Public and mutable; getVerName and getVersion read whatever value it holds at call time.
     */
    public static String verName = "3.1.0";

    public static String getVerName() {
        return DeviceUtils.verName;
    }

    public static final String BuildNo = "${2003201453}";

    /**
     * Joins the name and build number with an underscore, so "3.1.0" gives "3.1.0_" followed by
     * BuildNo exactly as written.
     */
    public static String getVersion() {
        return DeviceUtils.verName + "_" + BuildNo;
    }
}
