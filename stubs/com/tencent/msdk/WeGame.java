/*
 * Stand-in for the maker's MSDK (com.tencent.msdk.WeGame): the SDK's platform ids and version.
 */
package com.tencent.msdk;

public class WeGame {
    public static final int WXPLATID = 1;
    public static final int QQPLATID = 2;
    private static final WeGame INSTANCE = new WeGame();

    public static WeGame getInstance() {
        return INSTANCE;
    }

    /** The version of this stand-in. */
    public String getMSDKVersion() {
        return "standin-1";
    }
}
