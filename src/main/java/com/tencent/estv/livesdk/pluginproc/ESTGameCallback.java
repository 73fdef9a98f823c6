package com.tencent.estv.livesdk.pluginproc;

import com.tencent.estv.livesdk.IHostCallback;
import com.tencent.tga.tlog.TLog;

/**
 * The host callback as the SDK uses it: a game process that cannot be reached loses the message,
 * which is logged.
 */
public class ESTGameCallback {
    private static final String TAG = "livesdk_ESTGameCallback";
    private final IHostCallback mHostCallback;

    public ESTGameCallback(IHostCallback hostCallback) {
        mHostCallback = hostCallback;
    }

    public void callGameEngine(String message) {
        try {
            mHostCallback.callGameEngine(message);
        } catch (Exception e) {
            TLog.e(TAG, "callGameEngine failed: " + e + ", message: " + message);
        }
    }

    public void callGameProcess(String callFuncUniqueId, String method, String param, byte[] data) {
        try {
            mHostCallback.callGameProcess(callFuncUniqueId, method, param, data);
        } catch (Exception e) {
            TLog.e(TAG, "callGameProcess failed: " + e + ", method: " + method);
        }
    }
}
