/*
 * Plain holder for the values passed in at initialization: app and game identifiers, region and
 * language, the logged-in account, client options and the optional plugin and skin download
 * locations. It has no logic besides toString. Every field is public and mutable, so any code
 * holding the instance can change values that others read.
 */
package com.tencent.estv.shadow.common.whitelist;

public class InitParamBean {
    public String appId;                 //业务id
    public String wxAppId;                 //wxAppId
    public String gameVersion;           //游戏版本
    public String partition;             //分区
    public String areaId;                //区id
    public String isDebug;               //是否测试环境
    public String accountType;           //登录方式
    public String openId;                //openid
    public String token;                 //access_token
    public String nickName;
    public String avatarUrl;
    public String userLevel;
    public String gameUid;
    public String model;
    public String sdkAppId;
    public String secretKey;
    /**
     * The only String field with a default; every other String starts as null until assigned.
     */
    public String accessType = "0";
    public String gameid_v5;
    public String adultType;
    public String gameSdk;      // game的sdk类型
    public String lang;         // 客户端语言
    public String country;      // 客户端国家
    /**
     * Set to 0 explicitly; resourceMode also starts at 0, as the int default.
     */
    public int    isLite = 0;
    public int    resourceMode;  // 资源模块化模式
    public String pluginPath;   // 如果外部指定插件路径，此处是路径下载地址
    public String skinPath;     // 如果外部指定皮肤路径，此处是路径下载地址

    // 这几个主要用于游戏进程和QQ登录共同的参数
    public String authType;
    public String code;
    public String pf;
    public String openKey;

    /**
     * Builds one line naming each field. String values are wrapped in single quotes, the two int
     * fields are not, and unset strings print as null.
     */
    @Override public String toString() {
        return "InitParamBean{" +
                "appId='" + appId + '\'' +
                ", wxAppId='" + wxAppId + '\'' +
                ", gameVersion='" + gameVersion + '\'' +
                ", partition='" + partition + '\'' +
                ", areaId='" + areaId + '\'' +
                ", isDebug='" + isDebug + '\'' +
                ", accountType='" + accountType + '\'' +
                ", openId='" + openId + '\'' +
                ", token='" + token + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", userLevel='" + userLevel + '\'' +
                ", gameUid='" + gameUid + '\'' +
                ", model='" + model + '\'' +
                ", sdkAppId='" + sdkAppId + '\'' +
                ", secretKey='" + secretKey + '\'' +
                ", accessType='" + accessType + '\'' +
                ", gameid_v5='" + gameid_v5 + '\'' +
                ", adultType='" + adultType + '\'' +
                ", gameSdk='" + gameSdk + '\'' +
                ", lang='" + lang + '\'' +
                ", country='" + country + '\'' +
                ", isLite=" + isLite +
                ", resourceMode=" + resourceMode +
                ", pluginPath='" + pluginPath + '\'' +
                ", skinPath='" + skinPath + '\'' +
                ", authType='" + authType + '\'' +
                ", code='" + code + '\'' +
                ", pf='" + pf + '\'' +
                ", openKey='" + openKey + '\'' +
                '}';
    }
}
