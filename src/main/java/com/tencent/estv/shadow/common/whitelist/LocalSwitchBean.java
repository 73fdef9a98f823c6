/*
 * Mutable holder of local switches and overrides: five boolean flags, an environment number, a
 * lite flag and string overrides for account and login values. Its toString prints each of them.
 */
package com.tencent.estv.shadow.common.whitelist;

public class LocalSwitchBean {
    /**
     * The five boolean switches are set to false explicitly, which matches Java's default, so a
     * new instance has every switch off.
     */
    public boolean Debug = false;
    public boolean isUseTestIP = false;
    public boolean isPluginLocalUpdate = false;
    public boolean isSkinLocalUpdate = false;
    public boolean isSameProcess = false;
    public int environment; //环境
    public int isLite;
    public String customOpenid;
    public String customUid;
    public String secretKey;
    public String sdkAppId;
    public String nickname;
    public String msdkParam;
    /**
     * The only string field with a non-null default; the other strings start as null.
     */
    public String refreshToken = "";
    public String authType;
    public String code;
    public String openKey;

    @Override public String toString() {
        return "LocalSwitchBean{" +
                "Debug=" + Debug +
                ", isUseTestIP=" + isUseTestIP +
                ", isPluginLocalUpdate=" + isPluginLocalUpdate +
                ", isSkinLocalUpdate=" + isSkinLocalUpdate +
                ", isSameProcess=" + isSameProcess +
                ", environment=" + environment +
                ", isLite=" + isLite +
                ", customOpenid='" + customOpenid + '\'' +
                ", customUid='" + customUid + '\'' +
                ", secretKey='" + secretKey + '\'' +
                ", sdkAppId='" + sdkAppId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", msdkParam='" + msdkParam + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", authType='" + authType + '\'' +
                ", code='" + code + '\'' +
                ", openKey='" + openKey + '\'' +
                '}';
    }
}
