/*
 * Stand-in for the Tencent Video player kit's platform description (com.tencent.qqlive.tvkplayer.vinfo.TVKPlatformInfo).
 */
package com.tencent.qqlive.tvkplayer.vinfo;

public class TVKPlatformInfo {
    public int platform;
    public String sdtfrom;
    public String appKey;
    public String packageName;

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setSdtfrom(String sdtfrom) {
        this.sdtfrom = sdtfrom;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
