package com.tencent.estv.livesdk;

/**
 * The SDK as a game-process handler answers it: the result of the call with the id.
 */
public interface IPluginController {
    void invokeCallback(String callFuncUniqueId, int retCode, String retJson);
}
