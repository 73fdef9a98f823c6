/*
 * Stand-in for MediaTek's game performance SDK (com.mediatek.gpps.GPPS), a part of the device. No
 * tuning is done here: it logs the settings and answers 0.
 */
package com.mediatek.gpps;

import android.util.Log;

import java.util.Map;

public class GPPS {
    public static int gameSDKControl(int scenario, Map<String, Object> settings) {
        Log.i("GPPS", "gameSDKControl " + scenario + " " + settings);
        return 0;
    }
}
