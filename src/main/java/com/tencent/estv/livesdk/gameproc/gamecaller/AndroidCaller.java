package com.tencent.estv.livesdk.gameproc.gamecaller;

/**
 * A plain Android host with no engine: messages are logged.
 */
public class AndroidCaller extends LogGameCaller {
    public AndroidCaller() {
        super("Android", 0);
    }
}
