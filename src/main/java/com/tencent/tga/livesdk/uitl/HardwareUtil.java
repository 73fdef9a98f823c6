package com.tencent.tga.livesdk.uitl;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

public class HardwareUtil {

    public static final int DEVICE_LEVEL_UNKNOWN = 0;
    public static final int DEVICE_LEVEL_LOW = 1;
    public static final int DEVICE_LEVEL_MIDDLE = 2;
    public static final int DEVICE_LEVEL_HIGH = 3;

    private static final long GB = 1024L * 1024L * 1024L;

    /**
     * The device's class by its memory and cores: high from 6 GB and 8 cores, middle from 4 GB and
     * 4 cores, else low; unknown without an Activity.
     */
    public static int judgeDeviceLevel(Activity activity) {
        if (activity == null) {
            return DEVICE_LEVEL_UNKNOWN;
        }
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return DEVICE_LEVEL_UNKNOWN;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        int cores = Runtime.getRuntime().availableProcessors();
        if (memoryInfo.totalMem >= 6 * GB && cores >= 8) {
            return DEVICE_LEVEL_HIGH;
        }
        if (memoryInfo.totalMem >= 4 * GB && cores >= 4) {
            return DEVICE_LEVEL_MIDDLE;
        }
        return DEVICE_LEVEL_LOW;
    }
}
