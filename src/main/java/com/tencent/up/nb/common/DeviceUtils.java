/*
 * Supplies device and app identity values: a settable GUID and version name held in static fields,
 * the Android ID, the OS release, the brand, and a device model cached in private
 * SharedPreferences so later calls reuse the first value read. Each method that takes a Context
 * returns an empty string when that Context is null.
 */
package com.tencent.up.nb.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceUtils {

    private static final String PREFERENCE_NAME = "XIAOYUE_NB_PREF";

    private static final String SP_KEY_SYSTEM_MODEL = "SYSTEM_MODEL";


    public static String guid = "";
    public static String verName = "1.0.0";


    /**
     * Null or empty input is ignored, so an earlier GUID is kept rather than cleared.
     */
    public static void setGUID( String g ){
        if( !TextUtils.isEmpty( g ) ){
            guid = g;
        }
    }

    public static String getGUID(){
        return guid;
    }

    public static String getUniqueId(Context context){
        //通过android id 来获取区分不同设备的id
        if(context != null) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return "";
    }

    /**
     * 返回Android系统版本号
     * @return String 系统版本号
     */
    public static String getSystemVersion(){
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 返回当前系统型号
     * @return String 手机型号
     */
    public static String getSystemModel(Context ctx){
        String systemModel = "";
        if(ctx != null) {
            SharedPreferences notPreloadPreferences = ctx.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            systemModel = notPreloadPreferences.getString( SP_KEY_SYSTEM_MODEL, "");
            // When nothing is stored yet, Build.MODEL is read and saved with apply(); every later
            // call returns the saved string, even if Build.MODEL would now differ.
            if (TextUtils.isEmpty(systemModel)) {
                systemModel = android.os.Build.MODEL;
                SharedPreferences.Editor editor = notPreloadPreferences.edit();
                editor.putString(SP_KEY_SYSTEM_MODEL, systemModel).apply();
            }
        }
        return systemModel;
    }

    /**
     * 获取设备厂商
     * @return String 设备厂商
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getVersion() {
        return verName;
    }
}
