/*
 * Stand-in for the maker's CPU helper (com.tencent.est.cpu): which ARM architecture the device's
 * primary ABI (Build.CPU_ABI) is.
 */
package com.tencent.est.cpu;

import android.os.Build;

public class CPUFrameworkHelper {
    public static boolean isArm64Cpu() {
        return Build.CPU_ABI != null && Build.CPU_ABI.startsWith("arm64");
    }

    public static boolean isArmCpu() {
        return Build.CPU_ABI != null && Build.CPU_ABI.startsWith("armeabi");
    }
}
