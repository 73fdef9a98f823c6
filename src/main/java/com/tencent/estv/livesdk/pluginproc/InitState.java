package com.tencent.estv.livesdk.pluginproc;

/**
 * Where the SDK's init stands in this process.
 */
public class InitState {
    public static final int UNINITIALIZED = 0;
    public static final int INITIALIZING = 1;
    public static final int INITIALIZED_H5 = 2;
    public static final int INITIALIZED_NATIVE = 3;

    public static volatile int curState = UNINITIALIZED;

    /** Init has ended well, for the H5 pages or the native box. */
    public static boolean isInitialed() {
        return curState == INITIALIZED_H5 || curState == INITIALIZED_NATIVE;
    }

    public static boolean isInitialedForNative() {
        return curState == INITIALIZED_NATIVE;
    }
}
