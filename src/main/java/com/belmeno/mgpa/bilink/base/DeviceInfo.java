/*
 * Static helpers that read device facts on every call and keep no state: free bytes on external
 * storage, the manufacturer name and a match on it, and a formatter for byte counts. The formatter
 * takes a float, so the long from getFreeStorageBytes can be passed in directly, including its -1
 * failure value, which prints as the unknown text.
 */
package com.belmeno.mgpa.bilink.base;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Locale;

/**
 * 一个抽象工具类，提供关于设备信息的静态方法。
 * 这个类包含了检查设备存储空间、获取制造商信息以及判断设备是否为荣耀设备的功能。
 */
public abstract class DeviceInfo {
    /**
     * 获取设备外部存储中的可用空间（字节）。
     * @return 空闲的存储空间，如果无法访问则返回 `-1`。
     */
    public static long getFreeStorageBytes() {
        // The result stays -1 when the directory is missing or any step throws, so callers must
        // read a negative value as unknown, not as no free space.
        long ret = -1;
        try {
            File externalStorage = Environment.getExternalStorageDirectory();
            if (!externalStorage.exists()) {
                return ret;
            }
            
            StatFs statFs = new StatFs(externalStorage.getPath());
            
            long blockSize;
            long availableBlocks;
            // The long StatFs getters exist only from API 18, so older systems use the int
            // versions.
            if (Build.VERSION.SDK_INT < 18) {
                blockSize = statFs.getBlockSize();
                availableBlocks = statFs.getAvailableBlocks();
            } else {
                blockSize = statFs.getBlockSizeLong();
                availableBlocks = statFs.getAvailableBlocksLong();
            }
            
            ret = blockSize * availableBlocks;
        } catch (Throwable throwable) {
            // 捕获并忽略任何异常，返回默认值
        }
        return ret;
    }

    /**
     * 获取设备制造商的名称。
     * @return 设备制造商的名称。
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 判断当前设备是否为荣耀设备。
     * @return 如果是荣耀设备则为 true，否则为 false。
     */
    public static boolean isHonorDevice() {
        // This is a case-insensitive substring match, so any manufacturer name that contains the
        // word passes.
        return getManufacturer().toLowerCase().contains("honor");
    }

    /**
     * 将字节数格式化为人类可读的字符串格式。
     * 支持字节(B)、千字节(KB)、兆字节(MB)和千兆字节(GB)的格式化。
     * @param byteCount 要格式化的字节数。
     * @return 格式化后的字符串。
     */
    public static String formatByteSize(float byteCount) {
        if (byteCount < 0.0f) {
            return "未知";
        }
        // The limits are powers of 1024: 500 gives "500B", 1536 gives "1.5KB", then MB below 1024³
        // and GB from there up; Locale.ENGLISH keeps the decimal point a dot.
        if (byteCount < 1024.0f) {
            return String.format(Locale.ENGLISH, "%dB", (int)byteCount);
        }
        if (byteCount < 1048576.0f) {
            return String.format(Locale.ENGLISH, "%.1fKB", byteCount / 1024.0f);
        }
        if (byteCount < 1.0737418E9f) {
            return String.format(Locale.ENGLISH, "%.1fMB", byteCount / 1048576.0f);
        }
        return String.format(Locale.ENGLISH, "%.1fGB", byteCount / 1.0737418E9f);
    }
}
