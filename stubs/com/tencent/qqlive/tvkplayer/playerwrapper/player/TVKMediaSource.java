/*
 * Stand-in for the Tencent Video player kit's media source (com.tencent.qqlive.tvkplayer.playerwrapper.player.TVKMediaSource).
 */
package com.tencent.qqlive.tvkplayer.playerwrapper.player;

import com.tencent.qqlive.tvkplayer.vinfo.TVKPlayerVideoInfo;

public class TVKMediaSource {
    public final TVKPlayerVideoInfo videoInfo;

    public TVKMediaSource(TVKPlayerVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }
}
