package com.tencent.estv.livesdk.gameproc.gamecaller;

import android.util.Log;

/**
 * An engine that this app does not hold: its messages are logged, under the tag
 * "livesdk_GameCaller", as "<engine> <client type>: <message>".
 */
abstract class LogGameCaller implements IGameCaller {
    private final String mEngine;
    private final int mClientType;

    LogGameCaller(String engine, int clientType) {
        mEngine = engine;
        mClientType = clientType;
    }

    @Override
    public void call(String message) {
        Log.i("livesdk_GameCaller", mEngine + " " + mClientType + ": " + message);
    }
}
