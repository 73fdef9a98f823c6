/* Stand-in for TAVKit's empty (blank) resource (the maker's video-editing library is not rebuilt). */
package com.tencent.tavkit.composition.resource;

import com.tencent.tav.coremedia.CMTime;

public class TAVEmptyResource extends TAVResource {
    public TAVEmptyResource(CMTime duration) {
        super(duration);
    }
}
