package com.tencent.weishi.gamesdk.core.data;

/**
 * A video link that the engine shares to the Weishi app (JSON from shareUrlToWeiShi).
 */
public class ShareParams {
    public String title;
    public String videoUrl;
    public String coverUrl;
}
