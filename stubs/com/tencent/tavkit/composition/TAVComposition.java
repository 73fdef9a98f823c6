/*
 * Stand-in for TAVKit's composition (the maker's video-editing library is not rebuilt): video and
 * audio channels, each a list of clips played one after another, and the render size.
 */
package com.tencent.tavkit.composition;

import com.tencent.tav.core.composition.VideoComposition;
import com.tencent.tav.coremedia.CGSize;
import com.tencent.tav.coremedia.CMTime;

import java.util.ArrayList;
import java.util.List;

public class TAVComposition {
    private final List<List<TAVClip>> videoChannels = new ArrayList<>();
    private final List<List<? extends TAVClip>> audioChannels = new ArrayList<>();
    private CGSize renderSize = new CGSize(1280, 720);
    private VideoComposition.RenderLayoutMode renderLayoutMode;

    public void addVideoChannel(List<TAVClip> clips) {
        videoChannels.add(new ArrayList<>(clips));
    }

    public void addAudioChannel(List<? extends TAVClip> clips) {
        audioChannels.add(new ArrayList<>(clips));
    }

    public List<List<TAVClip>> getVideoChannels() {
        return videoChannels;
    }

    /** The longest video channel, or the longest audio channel when there is no video. */
    public CMTime getDuration() {
        CMTime longest = longest(new ArrayList<>(videoChannels));
        return videoChannels.isEmpty() ? longest(audioChannels) : longest;
    }

    private static CMTime longest(List<List<? extends TAVClip>> channels) {
        CMTime longest = CMTime.CMTimeZero;
        for (List<? extends TAVClip> channel : channels) {
            CMTime sum = CMTime.CMTimeZero;
            for (TAVClip clip : channel) {
                sum = sum.add(clip.getDuration());
            }
            if (sum.bigThan(longest)) {
                longest = sum;
            }
        }
        return longest;
    }

    public CGSize getRenderSize() {
        return renderSize;
    }

    public void setRenderSize(CGSize renderSize) {
        this.renderSize = renderSize;
    }

    public void setRenderLayoutMode(VideoComposition.RenderLayoutMode renderLayoutMode) {
        this.renderLayoutMode = renderLayoutMode;
    }

    public VideoComposition.RenderLayoutMode getRenderLayoutMode() {
        return renderLayoutMode;
    }
}
