/*
 * Stand-in for the dynamic-load-apk plugin framework (com.ryg.dynamicload.internal.DLPluginPackage):
 * a loaded plugin APK, its package and the activity it starts first.
 */
package com.ryg.dynamicload.internal;

import android.content.pm.PackageInfo;

public class DLPluginPackage {
    public final String packageName;
    public final String defaultActivity;
    public final PackageInfo packageInfo;
    public final int version;

    DLPluginPackage(PackageInfo packageInfo, int version) {
        this.packageName = packageInfo.packageName;
        this.packageInfo = packageInfo;
        this.defaultActivity = packageInfo.activities != null && packageInfo.activities.length > 0
                ? packageInfo.activities[0].name : null;
        this.version = version;
    }
}
