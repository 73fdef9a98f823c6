/*
 * Loads the native library when the class is first used and declares static native calls for voice
 * playback, recording, URL callbacks and show or close notices. getsInstance lazily creates one
 * shared instance under the class lock.
 */
package com.tencent.grobot.jni;

import android.util.Log;

public class JNIManager {

    public static JNIManager sInstance;

    static {
        try {
            Log.e("grobot_so","load library!");
            System.loadLibrary("grobot");
        } catch (Throwable t) {
            Log.e("grobot_so","load failed, ", t);
        }
    }

    public synchronized static JNIManager getsInstance() {
        if (sInstance == null) {
            sInstance = new JNIManager();
        }
        return sInstance;
    }

    public static native void playVoice(String  voiceId);

    public static native void stopVoice();

    public static native void startRecord();

    public static native void stopRecord(final int errorCode);

    public static native void urlCallback(String url);

    public static native void onGRobotShow();

    public static native void onGRobotClose();


}
