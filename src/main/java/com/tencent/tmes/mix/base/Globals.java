package com.tencent.tmes.mix.base;

import android.content.Context;

import com.tencent.tme.log.TMELog;
import com.tencent.tmes.mix.http.mode.ChannelInfo;
import com.tencent.tmes.mix.http.mode.GlobalConfig;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * State shared by the mix video parts: the remote config, the channel list, the game's data and
 * the application context, and the way back to Unity.
 */
public class Globals {

    private static final String TAG = "TMEGlobals";

    /** The Unity object that receives the mix video's callbacks. */
    private static final String UNITY_OBJECT = "VideoMixMgr";

    public static GlobalConfig mGlobalConfig;

    private static ChannelInfo sChannelInfo;

    private static GameBean sGameBean;

    private static Context sContext;

    /**
     * Sends the code to Unity's method and returns it, so a caller can answer with the same value.
     */
    public static int sendUnity(String method, int code) {
        send(method, String.valueOf(code));
        return code;
    }

    public static void sendUnity(String method, JSONObject params) {
        send(method, String.valueOf(params));
    }

    private static void send(String method, String msg) {
        TMELog.d(TAG, "sendUnity " + method + ":" + msg);
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, method, msg);
    }

    /** Never null: an empty config (switch on, no URL) until one is set. */
    public static synchronized GlobalConfig getGlobalConfigSafe() {
        if (mGlobalConfig == null) {
            mGlobalConfig = new GlobalConfig();
        }
        return mGlobalConfig;
    }

    public static synchronized void setGameConfig(GlobalConfig globalConfig) {
        mGlobalConfig = globalConfig;
    }

    public static ChannelInfo getChannelInfo() {
        return sChannelInfo;
    }

    public static void setChannelInfo(ChannelInfo channelInfo) {
        sChannelInfo = channelInfo;
    }

    /** Never null: an empty bean until init sets the game's data. */
    public static synchronized GameBean getGameBeanSafe() {
        if (sGameBean == null) {
            sGameBean = new GameBean();
        }
        return sGameBean;
    }

    public static synchronized void setGameBean(GameBean gameBean) {
        sGameBean = gameBean;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }
}
