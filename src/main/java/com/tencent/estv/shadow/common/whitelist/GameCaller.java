package com.tencent.estv.shadow.common.whitelist;

/**
 * The plugin's way to the game process (a handler there) and to the game engine.
 */
public interface GameCaller {
    void callGameProcess(String method, String param, byte[] data, PluginCallback callback);

    void callGameEngine(String message, PluginCallback callback);
}
