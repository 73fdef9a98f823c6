/*
 * Stand-in for the maker's SuperPlayer SDK (com.tencent.superplayer): SDK set-up. It records the
 * platform the app initialised and the platform info it registered; a player opens a vid only on a
 * registered platform.
 */
package com.tencent.superplayer.api;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SuperPlayerSDKMgr {
    private static final String TAG = "SuperPlayer";
    static final Map<Integer, TVideoPlatformInfo> platforms = new HashMap<>();
    /** How many times initSDK ran in this process. */
    public static int initCount;

    public static void initSDK(Context context, int platform, String logDir) {
        initSDK(context, platform, logDir, SuperPlayerSdkOption.option());
    }

    public static void initSDK(Context context, int platform, String logDir, SuperPlayerSdkOption option) {
        initCount++;
        Log.i(TAG, "initSDK platform " + platform);
    }

    public static void registerTVideoPlatformInfo(TVideoPlatformInfo info) {
        platforms.put(info.platform, info);
        Log.i(TAG, "registerTVideoPlatformInfo " + info.pkgName + " " + info.platform + " " + info.sdtfrom);
    }
}
