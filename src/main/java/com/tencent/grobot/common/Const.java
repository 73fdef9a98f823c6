/*
 * Constants shared across the SDK: its version string, the SharedPreferences file and key names,
 * server base addresses for production and test, and updater paths. XYEnterManager.showNBView
 * joins a base address with URL_PATH_UPDATER_V1.
 */
package com.tencent.grobot.common;

public class Const {
    public static final String VERSION = "3.6.7";
    public static final String SP_SDK = "settings_grobot";//SP文件名
    public static final String SP_ARGS_MD5_MODULE = "md5_module";
    public static final String SP_ARGS_URL_MODULE = "url_module";
    public static final String SP_ARGS_CHECK_SECURITY = "check_security";
    public static final String URL_BASE = "https://sdk.xyapi.game.qq.com";
    public static final String URL_BASE_TEST = "https://testsdk.xyapi.game.qq.com";
    public static final String URL_PATH_UPDATER_V1 = "/native/pack/url";
    public static final String URL_PATH_UPDATER_V2 = "/native/pack/nburl";
    //是否刘海屏缓存
    public static final String SP_ARGS_IS_NOTCH = "is_notch";
    //刘海区大小缓存
    public static final String SP_ARGS_NOTCH_SIZE = "notch_size";

    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private Const() {
        throw new UnsupportedOperationException("Can not create an object.");
    }
}
