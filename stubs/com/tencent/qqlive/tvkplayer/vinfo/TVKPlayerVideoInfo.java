/*
 * Stand-in for the Tencent Video player kit's video to resolve (com.tencent.qqlive.tvkplayer.vinfo.TVKPlayerVideoInfo).
 */
package com.tencent.qqlive.tvkplayer.vinfo;

import java.util.HashMap;
import java.util.Map;

public class TVKPlayerVideoInfo {
    public final int playType;
    public final String vid;
    public final Map<String, String> extraRequestParams = new HashMap<>();
    public String pid;
    public int platform;

    public TVKPlayerVideoInfo(int playType, String vid, Map<String, String> extra) {
        this.playType = playType;
        this.vid = vid;
        if (extra != null) {
            extraRequestParams.putAll(extra);
        }
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void addExtraRequestParamsMap(String key, String value) {
        extraRequestParams.put(key, value);
    }
}
