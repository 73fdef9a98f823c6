/*
 * Stand-in bodies for SgameOodle's native methods (the engine's libsgameoodle is not rebuilt), as a
 * Robolectric shadow. Natives not named here return their defaults.
 */
package com.tencent.sgame.oodle;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SgameOodle.class)
public class ShadowSgameOodle {
    @Implementation
    protected static boolean IsSystem64Bit() {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }
}
