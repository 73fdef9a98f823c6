/*
 * Stand-in for the maker's SuperPlayer SDK (com.tencent.superplayer): the SDK's init options.
 */
package com.tencent.superplayer.api;

public class SuperPlayerSdkOption {
    public static SuperPlayerSdkOption option() {
        return new SuperPlayerSdkOption();
    }
}
