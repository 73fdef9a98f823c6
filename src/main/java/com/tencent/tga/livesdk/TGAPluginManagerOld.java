package com.tencent.tga.livesdk;

import com.unity3d.player.UnityPlayer;

/**
 * The plugin in the app's own process: each call goes to TGAPluginManagerUtil.
 */
public class TGAPluginManagerOld {

    public static boolean available(int module) {
        return TGAPluginManagerUtil.available(module);
    }

    public static void init(String json, String rsp) {
        TGAPluginManagerUtil.init(json, rsp, UnityPlayer.currentActivity);
    }

    public static void firePlugin(String data, int module) {
        TGAPluginManagerUtil.firePlugin(data, module);
    }

    public static void initSimulateBattle(String message) {
        TGAPluginManagerUtil.initSimulateBattle(message);
    }

    public static void updateStartParams(String message) {
        TGAPluginManagerUtil.updateStartParams(message);
    }

    public static void initFriendShip(String message) {
        TGAPluginManagerUtil.initFriendShip(message);
    }

    public static void initHeroInfo(String message) {
        TGAPluginManagerUtil.initHeroInfo(message);
    }
}
