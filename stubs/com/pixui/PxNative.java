/*
 * Stand-in for the PixUI runtime's native bridge (com.pixui.PxNative), which the screen recorder
 * reaches by reflection: it logs each posted message under the tag "PixUI" as
 * "pxPostMessage eventID errorCode extraInfo".
 */
package com.pixui;

import android.util.Log;

public class PxNative {
    public static void pxPostMessage(int eventID, int errorCode, String extraInfo) {
        Log.i("PixUI", "pxPostMessage " + eventID + " " + errorCode + " " + extraInfo);
    }
}
