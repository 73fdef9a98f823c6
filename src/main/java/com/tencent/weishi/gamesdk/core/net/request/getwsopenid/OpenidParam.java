package com.tencent.weishi.gamesdk.core.net.request.getwsopenid;

/** Body of the Weishi openid request: the game login (1 QQ, 3 WeChat) it is looked up by. */
public class OpenidParam {
    public String authType;
    public String account;
    public String qqOpenid;
    public String wxOpenid;
    public String unionid;
    public String wzAppid;

    public OpenidParam(String authType, String account, String qqOpenid, String wxOpenid, String unionid,
            String wzAppid) {
        this.authType = authType;
        this.account = account;
        this.qqOpenid = qqOpenid;
        this.wxOpenid = wxOpenid;
        this.unionid = unionid;
        this.wzAppid = wzAppid;
    }
}
