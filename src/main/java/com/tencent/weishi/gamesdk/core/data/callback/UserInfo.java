package com.tencent.weishi.gamesdk.core.data.callback;

public class UserInfo {
    public int authType;
    public String account;
    public String accessToken;
    public String wzAppid;
}
