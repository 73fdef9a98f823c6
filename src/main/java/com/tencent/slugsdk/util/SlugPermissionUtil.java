package com.tencent.slugsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions of the browser's bridge.
 */
public class SlugPermissionUtil {
    /** Request code of the calendar permissions (addEventReminder). */
    public static final int PERMISSION_CALENDAR_CODE = 2019;

    /**
     * True when every permission is granted; otherwise asks for them under requestCode (the answer
     * comes to the activity's onRequestPermissionsResult) and returns false.
     */
    public static boolean checkPermission(Activity activity, int requestCode, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    /** Opens this app's page of the system settings. */
    public static void openPermissionSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            SlugLog.e("SlugPermissionUtil", e);
        }
    }
}
