/*
 * Stand-in for TAVKit's video effect interface (the maker's renderer is not rebuilt): an effect
 * makes a filter that a renderer applies to each frame.
 */
package com.tencent.tavkit.composition.video;

import com.tencent.tavkit.ciimage.CIImage;

public interface TAVVideoEffect {
    String effectId();

    Filter createFilter();

    interface Filter {
        CIImage apply(TAVVideoEffect effect, CIImage image, RenderInfo renderInfo);

        void release();
    }
}
