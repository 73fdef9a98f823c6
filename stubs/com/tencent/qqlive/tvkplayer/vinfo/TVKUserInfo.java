/*
 * Stand-in for the Tencent Video player kit's viewer (com.tencent.qqlive.tvkplayer.vinfo.TVKUserInfo).
 */
package com.tencent.qqlive.tvkplayer.vinfo;

public class TVKUserInfo {
    private String loginCookie;

    public void setLoginCookie(String loginCookie) {
        this.loginCookie = loginCookie;
    }
}
