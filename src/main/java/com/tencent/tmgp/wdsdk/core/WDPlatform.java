/*
 * Keeps SDK state for the whole process in static fields: the host activity, the credentials, and
 * whether the WDSDKCore native library loaded. init must run first, because it caches the activity
 * that getActivity and getServerHost rely on, reads the debug switch, and loads the library.
 * initConfig separately stores the credentials that the getters return. No synchronization is used
 * apart from mActivityCached being volatile.
 */
package com.tencent.tmgp.wdsdk.core;

import android.app.Activity;

import com.tencent.tmgp.wdsdk.core.tools.WDLog;
import com.tencent.tmgp.wdsdk.core.tools.WDTools;

public class WDPlatform {
    protected static boolean mIsLoadedSO;
    private static volatile Activity mActivityCached;
    private static Activity mActivityCur;
    private static boolean mIsLoadingSO;
    private static boolean isDebugEnable;
    private static String mClientKey;
    private static String mSaasid;
    private static String mPdrAppId;
    private static String mSecret;

    /**
     * Returns the cached result once the library has loaded. While mIsLoadingSO is set, a caller
     * gets the current mIsLoadedSO, which is still false, and the loading flag is cleared.
     */
    private static boolean loadSO() {
        if (mIsLoadedSO || mIsLoadingSO) {
            WDLog.d("WDSDKCore.so have been loaded");
            mIsLoadingSO = false;
            return mIsLoadedSO;
        }
        mIsLoadingSO = true;
        WDLog.d("try to load WDSDKCore.so");
        boolean isLoaded = false;
        try {
            System.loadLibrary("WDSDKCore");
            isLoaded = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
            isLoaded = false;
        }
        if (isLoaded) {
            mIsLoadedSO = true;
        } else {
            WDLog.d("WDSDKCore.so loading failed.");
        }
        mIsLoadingSO = false;
        return mIsLoadedSO;
    }

    public static Activity getActivity() {
        return mActivityCached;
    }

    /**
     * Prefers the activity set by setActivityCur and falls back to the one cached by init.
     */
    public static Activity getActivityCur() {
        if (mActivityCur == null) {
            return mActivityCached;
        }
        else {
            return mActivityCur;
        }
    }

    public static void setActivityCur(Activity cur) {
        mActivityCur = cur;
    }

    public static boolean initConfig(String clientKey, String pdrAppId, String saasid, String secret) {
        // saasid is not checked. The other three must each pass as non-empty under
        // WDTools.isEmpty, or nothing is stored.
        if (WDTools.isEmpty(clientKey) || WDTools.isEmpty(pdrAppId) || WDTools.isEmpty(secret)) {
            WDLog.e("WDPlatform initConfig failed with invalid parameters!!!");
            return false;
        }

        mClientKey = clientKey;
        mSaasid = saasid;
        mPdrAppId = pdrAppId;
        mSecret = secret;

        WDLog.d("WDPlatform initConfig success");
        return true;
    }

    public static boolean init(Activity activity) {
        if (activity == null) {
            WDLog.e("WDPlatform init failed with empty activity.");
            return false;
        }

        // The activity is cached before the library loads, so it stays set even if init returns
        // false.
        mActivityCached = activity;

        // Debug output is configured before loadSO, so loadSO's WDLog.d calls already follow the
        // WDSDK.Debug setting, which defaults to false.
        isDebugEnable = WDTools.readFromAppLN(activity, IR.def.WDSDK_DEBUG, false);
        WDLog.setDebugEnable(isDebugEnable);

        if (!loadSO()) {
            WDLog.d(" so library is not loaded");
            return false;
        }

        return true;
    }

    public static String getServerHost() {
        return WDTools.readFromAppLN(getActivity(), IR.def.WDSDK_SERVER_URL, IR.def.DEFAULT_EMPTY);
    }

    public static boolean isDebug() {
        return isDebugEnable;
    }

    public static String getClientKey() {
        return mClientKey;
    }

    public static String getSaasid() {
        return mSaasid;
    }

    public static String getPdrAppId() {
        return mPdrAppId;
    }

    public static String getSecret() {
        return mSecret;
    }
}
