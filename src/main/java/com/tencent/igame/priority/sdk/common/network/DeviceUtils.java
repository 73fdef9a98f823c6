package com.tencent.igame.priority.sdk.common.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Permission checks and the device facts that go into the device detail.
 */
public class DeviceUtils {

    public static boolean hasPermission(Context context, String permission) {
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Logs that the game was told about a missing permission.
     */
    public static void markPermissionNotified(Context context, String permission) {
        PrivilegeLog.logError("Permission " + permission + " missing, reported to the game");
    }

    public static String getDisplay() {
        return Build.DISPLAY;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    public static String getCpuInfo() {
        return Build.HARDWARE;
    }

    /**
     * The MemTotal line of /proc/meminfo, e.g. "3809516 kB", or "" when it cannot be read.
     */
    public static String getMemorySize() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    return line.substring("MemTotal:".length()).trim();
                }
            }
        } catch (IOException e) {
            PrivilegeLog.logException(e);
        }
        return "";
    }

    public static String getBasebandVersion() {
        String radio = Build.getRadioVersion();
        return radio == null ? "" : radio;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
