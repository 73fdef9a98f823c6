/*
 * Holds three remote switches and the result code from an init response, and lists the keys used
 * to ask for them. parse does not build a separate object: it writes into the shared instance in
 * Globals, creating it first if absent, and returns that shared instance. Repeated calls therefore
 * overwrite the same object.
 */
package com.tencent.tmes.mix.http.mode;

import com.tencent.tme.log.TMELog;
import com.tencent.tme.tools.TMEJSONObject;
import com.tencent.tmes.mix.base.Globals;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalConfig {
    private static final String TAG = "GlobalConfig";
    private static final String QUANMIN_LIVE_SWITCH = "quanmin_live_switch";
    private static final String QUANMIN_LIVE_WEB_LAUNCH = "quanmin_live_web_launch";
    private static final String QUANMIN_LIVE_URL = "quanmin_live_url";


    public int result = 0;
    public boolean isInit = false;
    /**
     * quanmin_live_switch 是否开启直播
     */
    public boolean quanminLiveSwitchOpen = true;
    /**
     * quanmin_live_web_launch
     */
    public boolean quanminLiveWebLaunch = true;
    /**
     * quanmin_live_url 直播URL
     */
    public String quanminLiveUrl = "";

    @Override
    public String toString() {
        return "GlobalConfig{" +
                "result=" + result +
                ", isInit=" + isInit +
                ", quanminLiveSwitchOpen=" + quanminLiveSwitchOpen +
                ", quanminLiveWebLaunch=" + quanminLiveWebLaunch +
                ", quanminLiveUrl=" + quanminLiveUrl +
                '}';
    }


    /**
     * Builds a JSON array of the three config key names that parse later reads back from
     * config_key.
     */
    public static JSONArray getConfigParamsFromInit() {
        JSONArray configParams = new JSONArray();
        configParams.put(QUANMIN_LIVE_SWITCH);
        configParams.put(QUANMIN_LIVE_WEB_LAUNCH);
        configParams.put(QUANMIN_LIVE_URL);
        return configParams;
    }

    /**
     * {
     *     "result":0,
     *     "config_key":{
     *       "quanmin_live_switch":"1",
     *       "quanmin_live_web_launch":"1",
     *       "quanmin_live_url":""
     *       }
     * }
     */
    public static GlobalConfig parse(JSONObject jsonObject) {
        // Creates the shared instance before the getGlobalConfigSafe calls below write into it.
        if (Globals.mGlobalConfig == null) {
            Globals.setGameConfig(new GlobalConfig());
        }
        try {
            Globals.getGlobalConfigSafe().result = jsonObject.optInt("result");
            // isInit is set before config_key is read, so it is true even when config_key is
            // missing or the parsing that follows throws.
            Globals.getGlobalConfigSafe().isInit = true;
            JSONObject config = jsonObject.optJSONObject("config_key");
            if (config != null) {
                // Each key is applied only if present, so an absent key keeps the previous or
                // default value; only a value that converts to 1 gives true, and "0" gives false.
                if (config.has(QUANMIN_LIVE_SWITCH)) {
                    Globals.getGlobalConfigSafe().quanminLiveSwitchOpen = TMEJSONObject.optStringToInt(config,QUANMIN_LIVE_SWITCH, 0)== 1;
                }
                if (config.has(QUANMIN_LIVE_WEB_LAUNCH)) {
                    Globals.getGlobalConfigSafe().quanminLiveWebLaunch = TMEJSONObject.optStringToInt(config,QUANMIN_LIVE_WEB_LAUNCH, 0)== 1;
                }
                if (config.has(QUANMIN_LIVE_URL)) {
                    Globals.getGlobalConfigSafe().quanminLiveUrl = config.optString(QUANMIN_LIVE_URL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        TMELog.i(TAG, "GlobalConfig parse:" + Globals.getGlobalConfigSafe().toString());
        return Globals.mGlobalConfig;
    }
}
