/*
 * Robolectric shadow standing in for the PixUI native library's result sink in pxpicker: each
 * result handed to the engine is logged under the tag "PixUI".
 */
package com.tencent.pixui;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(pxpicker.class)
public class Shadowpxpicker {
    @Implementation
    protected static void nativePostEvent(String json) {
        Log.i("PixUI", "pxpicker.nativePostEvent " + json);
    }
}
