package com.tencent.estv.livesdk.gameproc.gamecaller;

/**
 * Cocos (not in this app): messages are logged.
 */
public class CocosGameCaller extends LogGameCaller {
    public CocosGameCaller(int clientType) {
        super("Cocos", clientType);
    }
}
