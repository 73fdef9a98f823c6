package com.belmeno.mgpa.toolkit.util;

/**
 * Game data that the SDK keeps for the host.
 */
public class AppDataUtil {

    /**
     * The player's open id as the SDK stored it, "" before the game has logged in.
     */
    public static String getOpenId() {
        return SharedPrefUtil.get("open_id", "");
    }
}
