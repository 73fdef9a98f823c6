package com.tencent.up.nbsdk.jni;

/**
 * The NB overlay's calls into the game's native side, which registers these natives: an action for
 * the host (code "1008" opens the H5 url instead of the NB page) and event reports.
 */
public class JNIManager {
    public static native void openActionResult(String code, String url);

    public static native void reportEvent(String actId, String eventId);
}
