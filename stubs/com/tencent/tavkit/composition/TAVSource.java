/* Stand-in for TAVKit's built source (the maker's video-editing library is not rebuilt). */
package com.tencent.tavkit.composition;

import com.tencent.tav.asset.Asset;
import com.tencent.tav.core.AudioMix;
import com.tencent.tav.core.composition.VideoComposition;

public class TAVSource {
    private final Asset asset;
    private final AudioMix audioMix;
    private final VideoComposition videoComposition;

    public TAVSource(Asset asset, AudioMix audioMix, VideoComposition videoComposition) {
        this.asset = asset;
        this.audioMix = audioMix;
        this.videoComposition = videoComposition;
    }

    public Asset getAsset() {
        return asset;
    }

    public AudioMix getAudioMix() {
        return audioMix;
    }

    public VideoComposition getVideoComposition() {
        return videoComposition;
    }
}
