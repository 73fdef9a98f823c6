package com.tencent.weishi.gamesdk.core.config;

/**
 * SDK settings.
 */
public class SDKConfig {
    /** 0 正式环境 */
    public static int env = 0;

    /** Root URL of the Weishi server that HttpRequestManager calls. */
    public static String serverUrl = "https://gamesdk.weishi.example/";
}
