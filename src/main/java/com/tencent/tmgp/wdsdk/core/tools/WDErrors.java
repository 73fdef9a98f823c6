/*
 * Integer result codes shared across the SDK: 0 is success, 1 through 11 name specific failure
 * kinds, and 9999 and -1 cover third-party and unknown errors.
 */
package com.tencent.tmgp.wdsdk.core.tools;

public class WDErrors {
    public static final int ERROR_SUCCESS = 0;
    public static final int ERROR_NO_ASSIGN = 1;               // 未给指定错误码的统一错误码
    public static final int ERROR_CANCEL = 2;                  // 操作被用户取消
    public static final int ERROR_SYSTEM_ERROR = 3;            // 系统级别失败
    public static final int ERROR_NETWORK_ERROR = 4;           // 网络错误
    public static final int ERROR_SERVER_ERROR = 5;            // 服务端失败
    public static final int ERROR_TIMEOUT = 6;                 // 超时
    public static final int ERROR_NOT_SUPPORT = 7;             // 功能没实现
    public static final int ERROR_NEED_PLUGIN = 8;             // 需要安装插件
    public static final int ERROR_INVALID_ARGUMENT = 9;        // 入参错误
    public static final int ERROR_NEED_CONFIG = 10;            // 需要配置
    public static final int ERROR_NEED_INSTALL_APP = 11;       // 要求安装
    /**
     * These two values lie outside the 0 to 11 run, so a range check over that run does not cover
     * them.
     */
    public static final int ERROR_THIRD_ERROR = 9999;          // 第三方错误
    public static final int ERROR_UNKNOWN = -1;                // 未知错误
}
