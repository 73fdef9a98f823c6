package com.tencent.estv.livesdk.gameproc;

import org.json.JSONObject;

/**
 * Reads the SDK's messages to the game for what the game process itself must do. A message is
 * JSON with a "type": "4" the player left the box; "6" the SDK's debug settings changed ("data"
 * holds them): they are saved for the next init and the SDK is restarted; "7" the SDK's process
 * is to be restarted.
 */
public class ESTProcManager {
    static final String TYPE_EXIT_BOX = "4";
    static final String TYPE_DEBUG_CONFIG = "6";
    static final String TYPE_RESTART = "7";

    public static boolean isExitBoxTV(String message) {
        return TYPE_EXIT_BOX.equals(typeOf(message));
    }

    public static boolean shouldSaveSPFile(String message) {
        return TYPE_DEBUG_CONFIG.equals(typeOf(message));
    }

    public static boolean isKillAndInitProc(String message) {
        String type = typeOf(message);
        return TYPE_DEBUG_CONFIG.equals(type) || TYPE_RESTART.equals(type);
    }

    private static String typeOf(String message) {
        try {
            return new JSONObject(message).optString("type");
        } catch (Exception e) {
            return "";
        }
    }
}
