/*
 * Stand-in bodies for BiLinkNativeBridge's native methods (the game's libtgpalink is not part of
 * this tree), as a Robolectric shadow: each callback the bridge hands to the game's native side is
 * logged under the tag "BiLinkNative".
 */
package com.belmeno.mgpa.bilink;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BiLinkNativeBridge.class)
public class ShadowBiLinkNativeBridge {
    private static final String TAG = "BiLinkNative";

    @Implementation
    protected static void notifyBiLinkInfoToGame(String info) {
        Log.i(TAG, "notifyBiLinkInfoToGame " + info);
    }

    @Implementation
    protected static void notifyBiLinkInfoToGameV2(int type, int code, int threadMode, String info,
                                                   String errorCode, String errorMsg) {
        Log.i(TAG, "notifyBiLinkInfoToGameV2 " + type + " " + code + " " + threadMode + " " + info
                + " " + errorCode + " " + errorMsg);
    }
}
