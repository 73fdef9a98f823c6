package com.tencent.estv.livesdk.gameproc.gamecaller;

/**
 * Cocos Creator (not in this app): messages are logged.
 */
public class CocosCreatorGameCaller extends LogGameCaller {
    public CocosCreatorGameCaller(int clientType) {
        super("Cocos Creator", clientType);
    }
}
