/*
 * Data wrapper holding one VideoWithResult, which in turn holds the VideoCollection that builds
 * the movie.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.model;

import com.google.gson.annotations.Expose;

public class VideoData {
    @Expose private VideoWithResult videoWithResult;

    public VideoWithResult getVideoWithResult() {
        return videoWithResult;
    }

    public void setVideoWithResult(VideoWithResult videoWithResult) {
        this.videoWithResult = videoWithResult;
    }

}
