package com.tencent.slugsdk.minprogram;

/**
 * What the mini-program runtime shares: where the mini programs lie once unpacked, the signed-in
 * account's query (from MSDK) added to its requests, and the game's own query of the page it opened.
 */
public class MinProgramConfig {
    public static String localminiprogramDir;
    public static String msdkLoginInfo;
    public static String openPageInitParams;
}
