package com.tencent.weishi.gamesdk.core.viewmodel;

/**
 * The feed position the engine sends to synchronizeVideoToWeiShi: the uploaded video's id and
 * cover, its length in ms and the report message.
 */
public class SyncVideoData {
    public String videoId;
    public String coverUrl;
    public long duration;
    public String reportMsg;
}
