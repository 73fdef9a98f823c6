package com.tencent.igame.priority.sdk.box.module.utils;

import com.tencent.igame.priority.sdk.common.network.NetConfig;
import com.tencent.igame.priority.sdk.common.storage.PrefsStore;

/**
 * Where the box check talks to: the privilege server's api (the url type names the stage: 2 box
 * lookup, 5 token, 6 heartbeat) and the boxes on the LAN, whose TCP and UDP port is the app's
 * setting BOX_PORT and whose UDP discovery goes to the setting BOX_UDP_HOST (the broadcast
 * address by default).
 */
public class BoxEnv {

    public static long getHeartbeatDelay() {
        return NetConfig.getHeartbeatDelay();
    }

    public static String getHttpRequestUrl(int urlType, String body) {
        return NetConfig.getHttpRequestUrl(body) + "&type=" + urlType;
    }

    public static int getBoxPort() {
        return Integer.parseInt(PrefsStore.getSetting("com.tencent.igame.priority.BOX_PORT", "6101"));
    }

    public static String getUdpHost() {
        return PrefsStore.getSetting("com.tencent.igame.priority.BOX_UDP_HOST", "255.255.255.255");
    }
}
