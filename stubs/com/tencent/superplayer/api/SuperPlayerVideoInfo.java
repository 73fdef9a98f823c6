/*
 * Stand-in for the maker's SuperPlayer SDK (com.tencent.superplayer): the video to open, a vid of
 * the maker's video platform and the definition asked for.
 */
package com.tencent.superplayer.api;

public class SuperPlayerVideoInfo {
    final int platform;
    final String vid;
    String requestDefinition;

    SuperPlayerVideoInfo(int platform, String vid) {
        this.platform = platform;
        this.vid = vid;
    }

    public void setRequestDefinition(String definition) {
        requestDefinition = definition;
    }
}
