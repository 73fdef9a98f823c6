/*
 * Stand-in bodies for the assistant's natives (com.tencent.grobot.jni.JNIManager; libgrobot, the
 * game's side, is not rebuilt), as a Robolectric shadow. Each logs what it receives under the
 * engine's log tag "Unity", as "GRobot.<method>(<arguments>)".
 */
package com.tencent.grobot.jni;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIManager.class)
public class ShadowJNIManager {
    private static void received(String call) {
        Log.i("Unity", "GRobot." + call);
    }

    @Implementation
    protected static void playVoice(String voiceId) {
        received("playVoice(" + voiceId + ")");
    }

    @Implementation
    protected static void stopVoice() {
        received("stopVoice()");
    }

    @Implementation
    protected static void startRecord() {
        received("startRecord()");
    }

    @Implementation
    protected static void stopRecord(int errorCode) {
        received("stopRecord(" + errorCode + ")");
    }

    @Implementation
    protected static void urlCallback(String url) {
        received("urlCallback(" + url + ")");
    }

    @Implementation
    protected static void onGRobotShow() {
        received("onGRobotShow()");
    }

    @Implementation
    protected static void onGRobotClose() {
        received("onGRobotClose()");
    }
}
