/*
 * Stand-in for the Tencent Video player kit's playback state (com.tencent.qqlive.tvkplayer.vinfo.TVKPlaybackInfo) with its request.
 */
package com.tencent.qqlive.tvkplayer.vinfo;

public class TVKPlaybackInfo {
    private final RequestInfo requestInfo = new RequestInfo();

    public static class RequestInfo {
        public String flowId;
        public String definition;
        public int formatId;
        public Object tag;

        public void flowId(String flowId) {
            this.flowId = flowId;
        }

        public void definition(String definition) {
            this.definition = definition;
        }

        public void formatId(int formatId) {
            this.formatId = formatId;
        }

        public void tag(Object tag) {
            this.tag = tag;
        }
    }

    public RequestInfo requestInfo() {
        return requestInfo;
    }
}
