/*
 * Holds string keys and a default value that WDPlatform passes to WDTools.readFromAppLN.
 */
package com.tencent.tmgp.wdsdk.core;

public class IR {

    /**
     * DEFAULT_EMPTY is the default value that getServerHost passes along with WDSDK_SERVER_URL.
     */
    public static class def {
        public static final String CUSTOM_MAIN_ACTIVITY = "DW_GAME_ACTIVITY_CLASS_NAME";    // 自定义主Activity类名
        public static final String DEFAULT_EMPTY = "";    // 默认空字符串
        public static final String WDSDK_DEBUG = "WDSDK.Debug";   // 开关WDSDK调试输出
        public static final String WDSDK_SERVER_URL = "WDSDK.Server";   // 存放服务器Domain
    }
}
