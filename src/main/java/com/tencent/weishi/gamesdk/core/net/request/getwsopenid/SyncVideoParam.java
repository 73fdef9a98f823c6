package com.tencent.weishi.gamesdk.core.net.request.getwsopenid;

/** Body of the video-sync request. */
public class SyncVideoParam {
    public String personId;
    public String videoId;
    public String coverUrl;
    public String videoHeight;
    public String videoWidth;
    public String videoDuration;
    public String reportMsg;

    public SyncVideoParam(String personId, String videoId, String coverUrl, String videoHeight, String videoWidth,
            String videoDuration, String reportMsg) {
        this.personId = personId;
        this.videoId = videoId;
        this.coverUrl = coverUrl;
        this.videoHeight = videoHeight;
        this.videoWidth = videoWidth;
        this.videoDuration = videoDuration;
        this.reportMsg = reportMsg;
    }
}
