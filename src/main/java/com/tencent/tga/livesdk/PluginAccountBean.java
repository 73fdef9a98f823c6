package com.tencent.tga.livesdk;

import com.ryg.dynamicload.internal.DLPluginPackage;

/**
 * The player's account from Unity's init, the debug settings, and the plugin APK's state.
 */
public class PluginAccountBean {

    public String appid = "";
    public String gameVer = "";
    public String openid = "";
    public String gameUid = "";
    public String areaid = "";
    public String accountType = "";
    public int adultType;
    public int age;
    /** Unity object and method that get the SDK's callbacks. */
    public String gameObjName = "";
    public String gameMethod = "";

    /** Debug settings: a config server to use instead of the environment's, an openid to use. */
    public String mTestIP = "";
    public String mCustomOpenid = "";

    public String apkPath;
    public boolean available;
    public boolean installed;
    /** A caller waits for the install and is told when it ends (else a saved start is replayed). */
    public boolean waitingInstallFinish;
    public DLPluginPackage dlPluginPackage;
}
