package com.tencent.estv.livesdk.gameproc.gamecaller;

/**
 * Hands a message from the SDK to the game engine.
 */
public interface IGameCaller {
    void call(String message);
}
