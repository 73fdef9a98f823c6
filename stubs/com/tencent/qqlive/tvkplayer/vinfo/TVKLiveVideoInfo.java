/*
 * Stand-in for the Tencent Video player kit's live video (com.tencent.qqlive.tvkplayer.vinfo.TVKLiveVideoInfo).
 */
package com.tencent.qqlive.tvkplayer.vinfo;

public class TVKLiveVideoInfo extends TVKNetVideoInfo {
    private String errInfo;

    public TVKLiveVideoInfo(String errInfo) {
        this.errInfo = errInfo;
    }

    public String getErrInfo() {
        return errInfo;
    }
}
