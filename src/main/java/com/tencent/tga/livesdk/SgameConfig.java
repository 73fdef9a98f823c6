package com.tencent.tga.livesdk;

import android.text.TextUtils;

import com.loopj.android.tgahttp.Configs.Configs;

/**
 * This game's settings of the TGA SDK: game id, client type, request key, the config server of
 * each environment (placeholders) and the module whose start may wait for the plugin's install.
 */
public class SgameConfig {

    public static final String GAME_ID = "wzry";
    public static final int CLIENT_TYPE = 6;
    public static final String HTTP_KEY = "YOUR_HTTP_KEY";
    public static final String DOMAIN_TEST = "test.tga.example";
    public static final String DOMAIN_NORMAL = "tga.example";
    /** Unity's default module (available() asks for 1): its popup. */
    public static final int UNITY_TO_POP = 1;

    /** A test IP (host and port) given replaces the environment's server. */
    public static void initConfig(String testIP) {
        Configs.GAME_ID = GAME_ID;
        Configs.CLIENT_TYPE = CLIENT_TYPE;
        Configs.HTTP_KEY = HTTP_KEY;
        Configs.UNITY_TO_POP = UNITY_TO_POP;
        if (!TextUtils.isEmpty(testIP)) {
            Configs.isUseTestIP = true;
            Configs.domain_http = testIP;
        } else {
            Configs.domain_http = Configs.ENVIRONMENT <= Configs.ENVIRONMENT_ADAPT ? DOMAIN_TEST : DOMAIN_NORMAL;
        }
    }
}
