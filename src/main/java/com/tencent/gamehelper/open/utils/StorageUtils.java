/*
 * Reports storage figures through Android system services: StatFs on the data directory for
 * device-wide total and available bytes, and StorageStatsManager for this package's own footprint.
 * The methods share no state and can be called in any order.
 */
package com.tencent.gamehelper.open.utils;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;

import com.tencent.gamehelper.open.CampLog;

import java.io.IOException;

public class StorageUtils {

    private static String TAG = "StorageUtils";

     public static long getTotalStorageSize() {
        // Measures the whole filesystem holding the data directory, not the space used by this
        // app.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getTotalBytes();
    }

    /**
     * Sums the installed app, data and cache bytes for this package and the current user; returns
     * 0 below API 26, when the package lookup fails or when the stats query throws IOException.
     */
    public static long getAppStorageSize(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            PackageManager packageManager = context.getPackageManager();
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                StorageStats storageStats;
                try {
                    storageStats = storageStatsManager.queryStatsForPackage(applicationInfo.storageUuid, context.getPackageName(), Process.myUserHandle());
                } catch (IOException e) {
                    CampLog.e(TAG, "get app size failed.error:" + e);
                    return 0;
                }

                // 应用的已安装大小
                long appSize = storageStats.getAppBytes();
                // 应用的数据大小
                long dataSize = storageStats.getDataBytes();
                // 应用的缓存大小
                long cacheSize = storageStats.getCacheBytes();
                long totalSize = appSize + dataSize + cacheSize;

                CampLog.d(TAG, "App size: " + appSize + ", Data size: " + dataSize + ", Cache size: " + cacheSize + ",total:" + totalSize);
                return totalSize;
            } catch (PackageManager.NameNotFoundException e) {
                CampLog.e(TAG, "get app size failed.error:" + e);
                return 0;
            }
        } else {
            return 0;
        }
    }

    public static long getAvailableStorageSize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // getAvailableBytes counts only the free blocks usable by apps, so it can be lower than
        // the filesystem's total free space.
        return statFs.getAvailableBytes();
    }
}
