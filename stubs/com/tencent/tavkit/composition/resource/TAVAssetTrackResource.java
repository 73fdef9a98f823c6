/* Stand-in for TAVKit's media-file resource (the maker's video-editing library is not rebuilt). */
package com.tencent.tavkit.composition.resource;

import com.tencent.tav.asset.URLAsset;

public class TAVAssetTrackResource extends TAVResource {
    private final String path;

    public TAVAssetTrackResource(String path) {
        this(new URLAsset(path));
    }

    public TAVAssetTrackResource(URLAsset asset) {
        super(asset.getDuration());
        this.path = asset.getSourcePath();
    }

    @Override
    public String getSourcePath() {
        return path;
    }
}
