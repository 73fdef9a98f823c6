package com.tencent.tga.livesdk.pluginmanger;

import android.content.Context;

/**
 * Keeps the plugin APK in use (path, version, state, MD5) in the app's preferences.
 */
public class SpManager {

    private static final String SP_NAME = "tga_plugin_apk";

    public static void setNewApkInfo(Context context, String path, String version, int state, String md5) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString("apk_path", path)
                .putString("apk_version", version)
                .putInt("apk_state", state)
                .putString("apk_md5", md5)
                .apply();
    }
}
