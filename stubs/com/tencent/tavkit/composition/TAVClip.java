/*
 * Stand-in for TAVKit's clip (the maker's video-editing library is not rebuilt): a resource placed
 * on a timeline, with its video and audio settings and extra track information.
 */
package com.tencent.tavkit.composition;

import com.tencent.tav.asset.URLAsset;
import com.tencent.tav.coremedia.CMTime;
import com.tencent.tav.coremedia.CMTimeRange;
import com.tencent.tavkit.composition.model.TAVAudioConfiguration;
import com.tencent.tavkit.composition.model.TAVVideoConfiguration;
import com.tencent.tavkit.composition.resource.TAVAssetTrackResource;
import com.tencent.tavkit.composition.resource.TAVEmptyResource;
import com.tencent.tavkit.composition.resource.TAVResource;

import java.util.HashMap;

public class TAVClip implements Cloneable {
    private TAVResource resource;
    private CMTime startTime = CMTime.CMTimeZero;
    private CMTime duration;
    private TAVVideoConfiguration videoConfiguration = new TAVVideoConfiguration();
    private TAVAudioConfiguration audioConfiguration = new TAVAudioConfiguration();
    private HashMap<String, Object> extraTrackInfo = new HashMap<>();

    public TAVClip(TAVResource resource) {
        this.resource = resource;
    }

    public TAVClip(URLAsset asset) {
        this(new TAVAssetTrackResource(asset));
    }

    /** A blank clip of the given length. */
    public TAVClip(CMTime duration, boolean emptyVideo) {
        this(new TAVEmptyResource(duration));
    }

    public TAVResource getResource() {
        return resource;
    }

    public void setResource(TAVResource resource) {
        this.resource = resource;
    }

    public TAVVideoConfiguration getVideoConfiguration() {
        return videoConfiguration;
    }

    public TAVAudioConfiguration getAudioConfiguration() {
        return audioConfiguration;
    }

    public void setStartTime(CMTime startTime) {
        this.startTime = startTime;
    }

    /** A duration set on the clip wins over the resource's. */
    public CMTime getDuration() {
        return duration != null ? duration : resource.getDuration();
    }

    public void setDuration(CMTime duration) {
        this.duration = duration;
    }

    public CMTimeRange getTargetTimeRange() {
        return new CMTimeRange(startTime, getDuration());
    }

    public Object getExtraTrackInfo(String key) {
        return extraTrackInfo.get(key);
    }

    public void putExtraTrackInfo(String key, Object value) {
        extraTrackInfo.put(key, value);
    }

    @Override
    public TAVClip clone() {
        try {
            TAVClip copy = (TAVClip) super.clone();
            copy.resource = resource.clone();
            copy.videoConfiguration = videoConfiguration.clone();
            copy.audioConfiguration = audioConfiguration.clone();
            copy.extraTrackInfo = new HashMap<>(extraTrackInfo);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
