/* Stand-in for TAVMovie's resource (the maker's video-editing library is not rebuilt). */
package com.tencent.tavmovie.resource;

import com.tencent.tav.coremedia.CMTimeRange;
import com.tencent.tavkit.composition.resource.TAVResource;

public abstract class TAVMovieResource {
    private CMTimeRange timeRange;

    public CMTimeRange getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(CMTimeRange timeRange) {
        this.timeRange = timeRange;
    }

    /** The TAVKit resource that plays this resource's time range. */
    public abstract TAVResource convertToResource();

    public abstract TAVMovieResource clone();

    public abstract TAVMovieResource dataClone();
}
