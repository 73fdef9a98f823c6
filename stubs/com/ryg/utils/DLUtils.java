/*
 * Stand-in for the dynamic-load-apk plugin framework's helpers (com.ryg.utils.DLUtils).
 */
package com.ryg.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class DLUtils {
    /** The package of an APK file with its activities, or null when it is no APK. */
    public static PackageInfo getPackageInfo(Context context, String apkFilepath) {
        try {
            return context.getPackageManager().getPackageArchiveInfo(apkFilepath, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            return null;
        }
    }
}
