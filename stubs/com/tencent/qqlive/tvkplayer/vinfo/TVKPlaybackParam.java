/*
 * Stand-in for the Tencent Video player kit's request parameters (com.tencent.qqlive.tvkplayer.vinfo.TVKPlaybackParam); each has its own flow id.
 */
package com.tencent.qqlive.tvkplayer.vinfo;

import android.content.Context;

import com.tencent.qqlive.tvkplayer.playerwrapper.player.TVKMediaSource;

import java.util.UUID;

public class TVKPlaybackParam {
    private final String flowId = UUID.randomUUID().toString();
    private Context context;
    private TVKUserInfo userInfo;
    private TVKPlayerVideoInfo videoInfo;
    private String definition;
    private TVKMediaSource mediaSource;

    public void context(Context context) {
        this.context = context;
    }

    public void userInfo(TVKUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void videoInfo(TVKPlayerVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public TVKPlayerVideoInfo videoInfo() {
        return videoInfo;
    }

    public void definition(String definition) {
        this.definition = definition;
    }

    public String definition() {
        return definition;
    }

    public void mediaSource(TVKMediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }

    public String flowId() {
        return flowId;
    }
}
