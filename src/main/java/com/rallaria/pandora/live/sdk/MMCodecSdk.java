package com.rallaria.pandora.live.sdk;

import com.rallaria.pandora.live.util.log.LogUtil;

/** Loads the recorder's native libraries once and tells whether they could be loaded. */
public final class MMCodecSdk {
    private static final String TAG = "PSR MMCodecSdk";
    private static final String[] LIBS = {"FLVMuxer", "PGameLiveMisc"};
    private static MMCodecSdk sInstance;

    private final boolean mLoaded;

    private MMCodecSdk() {
        boolean loaded = true;
        for (String lib : LIBS) {
            try {
                System.loadLibrary(lib);
            } catch (UnsatisfiedLinkError e) {
                LogUtil.e(TAG, "load " + lib + " failed: " + e.getMessage());
                loaded = false;
            }
        }
        mLoaded = loaded;
    }

    public static synchronized MMCodecSdk getInstance() {
        if (sInstance == null) {
            sInstance = new MMCodecSdk();
        }
        return sInstance;
    }

    public boolean isSystemLoadSuccess() {
        return mLoaded;
    }
}
