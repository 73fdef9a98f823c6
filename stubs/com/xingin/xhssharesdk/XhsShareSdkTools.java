/*
 * Stand-in for the Xiaohongshu share SDK's app checks (com.xingin.xhssharesdk.XhsShareSdkTools):
 * notes can be shared from MIN_NOTE_VERSION_CODE of the Xiaohongshu app on.
 */
package com.xingin.xhssharesdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.xingin.xhssharesdk.model.other.VersionCheckResult;

public class XhsShareSdkTools {
    public static final String XHS_PACKAGE = "com.xingin.xhs";
    public static final long MIN_NOTE_VERSION_CODE = 7_000_000L;

    private static PackageInfo xhsPackage(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(XHS_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isXhsInstalled(Context context) {
        return xhsPackage(context) != null;
    }

    public static VersionCheckResult isSupportShareNote(Context context) {
        PackageInfo info = xhsPackage(context);
        if (info == null) {
            return new VersionCheckResult(VersionCheckResult.NOT_INSTALLED);
        }
        return new VersionCheckResult(info.getLongVersionCode() >= MIN_NOTE_VERSION_CODE
                ? VersionCheckResult.SUPPORTED : VersionCheckResult.VERSION_TOO_LOW);
    }
}
