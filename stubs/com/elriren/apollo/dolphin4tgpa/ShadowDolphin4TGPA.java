/*
 * Robolectric shadow for the natives of Dolphin4TGPA (the Dolphin update engine in the game's
 * libdolphin4tgpa): what the Java side hands back to the engine (a finished or failed download) is
 * logged under the tag "DolphinNative", so that it can be seen. The other natives keep the
 * defaults of the instrumented class.
 */
package com.elriren.apollo.dolphin4tgpa;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Dolphin4TGPA.class)
public class ShadowDolphin4TGPA {

    @Implementation
    protected void OnFileDownloadSucc(long fileSize) {
        Log.i("DolphinNative", "OnFileDownloadSucc " + fileSize);
    }

    @Implementation
    protected void OnFileDownloadError() {
        Log.i("DolphinNative", "OnFileDownloadError");
    }
}
