/*
 * Stand-in for TAV's media asset (the maker's video-editing library is not rebuilt): the media file
 * that a render reads and the asset's duration.
 */
package com.tencent.tav.asset;

import com.tencent.tav.coremedia.CMTime;

public class Asset {
    private final String sourcePath;
    private final CMTime duration;

    public Asset(String sourcePath, CMTime duration) {
        this.sourcePath = sourcePath;
        this.duration = duration;
    }

    /** The media file, or null for an asset made of no file. */
    public String getSourcePath() {
        return sourcePath;
    }

    public CMTime getDuration() {
        return duration;
    }
}
