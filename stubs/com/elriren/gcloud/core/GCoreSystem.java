/*
 * Stand-in for the GCloud core's device-information helper (com.elriren.gcloud.core.GCoreSystem),
 * read from Android itself.
 */
package com.elriren.gcloud.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class GCoreSystem {
    public String GetUdid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String GetBundleId(Context context) {
        return context.getPackageName();
    }

    public String GetModel() {
        return Build.MODEL;
    }

    public String GetSysVersion() {
        return Build.VERSION.RELEASE;
    }

    public String GetAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
