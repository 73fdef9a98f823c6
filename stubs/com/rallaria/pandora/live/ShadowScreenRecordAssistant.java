/*
 * Stand-in for the engine's native result callback behind ScreenRecordAssistant.nativeOnRecordResult
 * (the library that provides it is the engine's), as a Robolectric shadow: it logs each result
 * under the tag "PGLiveNative" as "nativeOnRecordResult eventID errorCode extraInfo pointer".
 */
package com.rallaria.pandora.live;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ScreenRecordAssistant.class)
public class ShadowScreenRecordAssistant {
    @Implementation
    protected static void nativeOnRecordResult(int eventID, int errorCode, String errMsg, long pfEventCB) {
        Log.i("PGLiveNative", "nativeOnRecordResult " + eventID + " " + errorCode + " " + errMsg + " " + pfEventCB);
    }
}
