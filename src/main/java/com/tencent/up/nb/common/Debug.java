package com.tencent.up.nb.common;

import com.tencent.mtt.hippy.utils.LogUtils;

public class Debug {
    private static boolean logEnable = false;

    /*
     * 设置是否开启调试。
     * true：调试版本
     * false：正式版本
     */

    public static void setLogEnable( boolean enable ) {
        logEnable = enable;
        // Hippy's own debug logging follows the same flag, so both always switch together.
        LogUtils.enableDebugLog( enable );
    }

    /**
     * 返回是否是调试模式
     * @return true 调试模式
     * @return false 正式模式
     */
    public static boolean isLogEnable() {
        return logEnable;
    }
}
