/*
 * Data wrapper holding the VideoCollection whose parseToMovie builds the movie timeline; its one
 * field carries @Expose.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.model;

import com.google.gson.annotations.Expose;

public class VideoWithResult {
    @Expose private VideoCollection videoCollection;

    public VideoCollection getVideoCollection() {
        return videoCollection;
    }

    public void setVideoCollection(VideoCollection videoCollection) {
        this.videoCollection = videoCollection;
    }

}
