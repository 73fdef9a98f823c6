/*
 * Stand-in for TAVKit's composition builder (the maker's renderer is not rebuilt): the built asset
 * reads the first media file of the video channels and lasts as long as the composition.
 */
package com.tencent.tavkit.composition.builder;

import com.tencent.tav.asset.Asset;
import com.tencent.tav.core.AudioMix;
import com.tencent.tav.core.composition.VideoComposition;
import com.tencent.tavkit.composition.TAVClip;
import com.tencent.tavkit.composition.TAVComposition;
import com.tencent.tavkit.composition.TAVSource;

import java.util.List;

public class TAVCompositionBuilder {
    private final TAVComposition composition;

    public TAVCompositionBuilder(TAVComposition composition) {
        this.composition = composition;
    }

    public TAVSource buildSource() {
        String sourcePath = null;
        for (List<TAVClip> channel : composition.getVideoChannels()) {
            for (TAVClip clip : channel) {
                if (sourcePath == null) {
                    sourcePath = clip.getResource().getSourcePath();
                }
            }
        }
        return new TAVSource(new Asset(sourcePath, composition.getDuration()), new AudioMix(),
                new VideoComposition(composition.getRenderSize(), composition.getRenderLayoutMode()));
    }
}
