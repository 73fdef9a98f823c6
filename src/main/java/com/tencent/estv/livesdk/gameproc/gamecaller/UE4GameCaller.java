package com.tencent.estv.livesdk.gameproc.gamecaller;

/**
 * UE4 (not in this app): messages are logged.
 */
public class UE4GameCaller extends LogGameCaller {
    public UE4GameCaller(int clientType) {
        super("UE4", clientType);
    }
}
