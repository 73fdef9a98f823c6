/*
 * Defines the string keys that WKPlatform passes to WKTools.readFromAppLN for the debug flag and
 * server address, plus an empty default value.
 */
package com.tencent.tmgp.wksdk.core;

public class IR {
    public static class def {
        public static final String WKSDK_DEBUG = "WKSDK.Debug";
        public static final String WKSDK_SERVER_URL = "WKSDK.Server";
        public static final String DEFAULT_EMPTY = "";
        public static final String CUSTOM_MAIN_ACTIVITY = "KW_GAME_ACTIVITY_CLASS_NAME";
    }
}
