/*
 * Stand-in for the maker's MSDK privacy switch (com.tencent.msdk.api.MSDKSensitive).
 */
package com.tencent.msdk.api;

import android.util.Log;

public class MSDKSensitive {
    public static void setCouldCollectSensitiveInfo(boolean could) {
        Log.i("MSDKSensitive", "setCouldCollectSensitiveInfo " + could);
    }
}
