/*
 * Robolectric shadow standing in for the PixUI native library's result sinks in TVKit: each result
 * handed to the engine is logged under the tag "PixUI".
 */
package com.tencent.pixui;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TVKit.class)
public class ShadowTVKit {
    @Implementation
    protected static void nativePostEvent(String result, String url) {
        Log.i("PixUI", "TVKit.nativePostEvent " + result + " " + url);
    }

    @Implementation
    protected static void nativePostEventV2(String result, String url, long delegate) {
        Log.i("PixUI", "TVKit.nativePostEventV2 " + delegate + " " + result + " " + url);
    }

    @Implementation
    protected static void nativePostEventV2New(String json, long delegateNew) {
        Log.i("PixUI", "TVKit.nativePostEventV2New " + delegateNew + " " + json);
    }

    @Implementation
    protected static void nativePostEventMulti(String json, long delegateMulti, int instanceId) {
        Log.i("PixUI", "TVKit.nativePostEventMulti " + delegateMulti + " " + instanceId + " " + json);
    }

    @Implementation
    protected static void nativePostEventNew(String json) {
        Log.i("PixUI", "TVKit.nativePostEventNew " + json);
    }
}
