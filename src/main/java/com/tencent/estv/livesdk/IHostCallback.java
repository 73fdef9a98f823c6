package com.tencent.estv.livesdk;

import android.os.RemoteException;

/**
 * The game process as the SDK reaches it: messages for the game engine, and calls for a handler
 * in the game process (payment, share) whose answer comes back under the call's id.
 */
public interface IHostCallback {
    void callGameEngine(String message) throws RemoteException;

    void callGameProcess(String callFuncUniqueId, String method, String param, byte[] data) throws RemoteException;
}
