/* Stand-in for TAVKit's still-image resource (the maker's video-editing library is not rebuilt). */
package com.tencent.tavkit.composition.resource;

import com.tencent.tav.coremedia.CMTime;

import java.io.File;
import java.io.FileNotFoundException;

public class TAVImageTrackResource extends TAVResource {
    public TAVImageTrackResource(String path, CMTime duration) throws FileNotFoundException {
        super(duration);
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
    }
}
