package com.tencent.estv.livesdk.gameproc.gamecaller;

import com.unity3d.player.UnityPlayer;

/**
 * Unity: the message goes to the game object's method named at init.
 */
public class UnityGameCaller implements IGameCaller {
    private final String mObjName;
    private final String mMethod;

    public UnityGameCaller(String objName, String method) {
        mObjName = objName;
        mMethod = method;
    }

    @Override
    public void call(String message) {
        UnityPlayer.UnitySendMessage(mObjName, mMethod, message);
    }
}
