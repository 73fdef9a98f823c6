package com.rallaria.pandora.live;

import com.rallaria.pandora.live.util.log.LogUtil;

/**
 * The last look at a result before it goes to the engine's PLiveMessageReceiver. Every message is
 * logged and passed on; a true return would keep it from the engine.
 */
public final class UnitySendMessageFilter {
    private static final String TAG = "PSR UnityMsgFilter";

    private UnitySendMessageFilter() {
    }

    public static boolean dealMsgWithSignal(String msg) {
        LogUtil.v(TAG, "to engine: " + msg);
        return false;
    }
}
