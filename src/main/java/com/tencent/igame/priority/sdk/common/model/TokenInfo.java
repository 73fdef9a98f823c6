package com.tencent.igame.priority.sdk.common.model;

/**
 * A token as the server issues it: the token, its expiry in seconds and the auth (wash) url.
 */
public class TokenInfo {

    private String token;

    private int expire;

    private String authUrl;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }
}
