/*
 * Stand-in bodies for the Hippy overlay's natives (com.tencent.up.nbsdk.jni.JNIManager; the game's
 * native library, which registers them, is not rebuilt), as a Robolectric shadow. Each logs what it
 * receives under the engine's log tag "Unity", as "NBSDK.<method>(<arguments>)".
 */
package com.tencent.up.nbsdk.jni;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIManager.class)
public class ShadowJNIManager {
    @Implementation
    protected static void openActionResult(String code, String url) {
        Log.i("Unity", "NBSDK.openActionResult(" + code + ", " + url + ")");
    }

    @Implementation
    protected static void reportEvent(String actId, String eventId) {
        Log.i("Unity", "NBSDK.reportEvent(" + actId + ", " + eventId + ")");
    }
}
