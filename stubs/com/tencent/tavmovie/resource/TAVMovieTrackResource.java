/* Stand-in for TAVMovie's media-file resource (the maker's video-editing library is not rebuilt). */
package com.tencent.tavmovie.resource;

import com.tencent.tav.asset.URLAsset;
import com.tencent.tav.coremedia.CMTime;
import com.tencent.tav.coremedia.CMTimeRange;
import com.tencent.tavkit.composition.resource.TAVAssetTrackResource;
import com.tencent.tavkit.composition.resource.TAVResource;

import java.io.File;
import java.io.FileNotFoundException;

public class TAVMovieTrackResource extends TAVMovieResource {
    private final URLAsset asset;

    public TAVMovieTrackResource(String path) throws FileNotFoundException {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        asset = new URLAsset(path);
        setTimeRange(new CMTimeRange(CMTime.CMTimeZero, asset.getDuration()));
    }

    private TAVMovieTrackResource(URLAsset asset, CMTimeRange timeRange) {
        this.asset = asset;
        setTimeRange(timeRange);
    }

    @Override
    public TAVResource convertToResource() {
        TAVResource resource = new TAVAssetTrackResource(asset);
        resource.setSourceTimeRange(getTimeRange());
        return resource;
    }

    @Override
    public TAVMovieResource clone() {
        return new TAVMovieTrackResource(asset, getTimeRange());
    }

    @Override
    public TAVMovieResource dataClone() {
        return clone();
    }
}
