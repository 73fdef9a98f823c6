package com.tencent.friday.uikit.msgcenter;

import com.tencent.friday.uikit.common.jce.JceParser;
import com.tencent.friday.uikit.jce.UnityKit.UKCallbackTarget;
import com.tencent.friday.uikit.jce.UnityKit.UKInt;

/**
 * Sends callbacks to the engine: the target and the callback data, each encoded by JceParser,
 * through the engine's native receiver.
 */
public class MsgCenter {
    /** The scene's target id, as the scene's callbacks carry it. */
    private static final int SCENE_ID = -20161110;
    private static final MsgCenter sInstance = new MsgCenter();

    public static MsgCenter getInstance() {
        return sInstance;
    }

    public void sendMsg(UKCallbackTarget target, Object data) {
        nativeSendMsg(JceParser.toByteArray(target), JceParser.toByteArray(data));
    }

    /** The scene's status: 1 shown, 2 hidden, 3 removed, 4 released; callback type 1, data UKInt. */
    public void sendSceneStatusChanged(int status) {
        sendMsg(new UKCallbackTarget(new UKInt(SCENE_ID), 0, 1), new UKInt(status));
    }

    private static native void nativeSendMsg(byte[] target, byte[] data);
}
