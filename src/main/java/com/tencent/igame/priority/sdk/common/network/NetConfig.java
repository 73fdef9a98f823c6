/*
 * Holds network settings for the SDK. The cache lifetime and the two connection timeouts live in
 * static fields for this process only, while the heartbeat delay is persisted through PrefsStore.
 * Endpoints switch on SdkSettings.isTestMode() and can be overridden by app settings. Request URLs
 * carry a digest computed over fixed strings, the current second and the request body.
 */
package com.tencent.igame.priority.sdk.common.network;

import com.tencent.igame.priority.sdk.common.SdkSettings;
import com.tencent.igame.priority.sdk.common.storage.PrefNames;
import com.tencent.igame.priority.sdk.common.storage.PrefsStore;
import com.tencent.igame.priority.sdk.common.g.crypto.DigestUtil;

public class NetConfig {
    public static final String HTTP_LOG_REQUEST_URL = "https://priv.sdk.example/LogCollection";
    public static final String HTTP_LOG_REQUEST_URL_TEST = "https://tstpriv.sdk.example/LogCollection";

    /**
     * Value is in milliseconds. WifiUtils uses it as the maximum age of its cached IP, SSID and
     * BSSID.
     */
    private static int cacheTime = 10 * 1000;
    private static int connectionShortTimeout = 2000; // 2s
    private static int connectionLongTimeout = 10 * 1000; // 10s
    private static final String heartbeatKey = PrefNames.getKeyPrefix() + "_key_priority_heartbeat_time";

    public static void setCacheTime(int time) {
        cacheTime = time;
    }

    public static int getCacheTime() {
        return cacheTime;
    }

    public static void setConnectionShortTimeout(int timeout) {
        connectionShortTimeout = timeout;
    }

    public static int getConnectionShortTimeout() {
        return connectionShortTimeout;
    }

    public static void setConnectionLongTimeout(int timeout) {
        connectionLongTimeout = timeout;
    }

    public static int getConnectionLongTimeout() {
        return connectionLongTimeout;
    }

    /**
     * Persisted through PrefsStore, unlike the timeouts, so the value outlives this process.
     */
    public static void setHeartbeatDelay(int delay) {
        PrefsStore.put(heartbeatKey, delay);
    }

    /**
     * Returns 1,800,000 ms until a value has been stored.
     */
    public static int getHeartbeatDelay() {
        return PrefsStore.get(heartbeatKey, Integer.valueOf(30 * 60 * 1000)).getInt(); // 30min
    }

    /**
     * The urls come from the app's settings API_URL / API_URL_TEST / LOG_URL / LOG_URL_TEST
     * (com.tencent.igame.priority.*), with the placeholders below as defaults.
     */
    public static String getHttpRequestUrl(String body) {
        String head = SdkSettings.isTestMode() ? PrefsStore.getSetting("com.tencent.igame.priority.API_URL_TEST", "https://tstpriv.sdk.example/SdkApi/enter?")
                : PrefsStore.getSetting("com.tencent.igame.priority.API_URL", "https://priv.sdk.example/SdkApi/enter?");
        String splice = "<SIGN_SPLICE>";
        String key = "<SIGN_KEY>";
        // The value is in whole seconds; for example, 12,345,678 ms gives 12345. The same value is
        // both signed and sent, so the two always match.
        long startTime = System.currentTimeMillis() / 1000;
        // The digest input is splice, key, timestamp, body, splice, key, concatenated in that
        // order. Changing the body or the order changes the sign.
        String sign = DigestUtil.hexDigest(splice + key + startTime + body + splice + key);
        // Nothing is inserted between head and "sign=", so a configured API URL must already end
        // with "?" or "&", as the defaults do.
        return head + "sign=" + sign + "&timestamp=" + startTime;
    }

    public static String getHttpLogUploadRequestUrl() {
        // Log upload URLs are returned as configured, with no sign or timestamp appended.
        return SdkSettings.isTestMode() ? PrefsStore.getSetting("com.tencent.igame.priority.LOG_URL_TEST", HTTP_LOG_REQUEST_URL_TEST)
                : PrefsStore.getSetting("com.tencent.igame.priority.LOG_URL", HTTP_LOG_REQUEST_URL);
    }

}
