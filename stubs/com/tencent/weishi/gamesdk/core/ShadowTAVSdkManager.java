/*
 * Stand-in body for TAVSdkManager's native callback into the engine (the engine's JNI library is
 * not rebuilt), as a Robolectric shadow: each result is logged under the tag "Unity" as
 * "transferDataToJni <method>(<json>)". transferVideoFrameToJni keeps its default (nothing).
 */
package com.tencent.weishi.gamesdk.core;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TAVSdkManager.class)
public class ShadowTAVSdkManager {
    @Implementation
    protected void transferDataToJni(String methodName, String json) {
        Log.i("Unity", "transferDataToJni " + methodName + "(" + json + ")");
    }
}
