/* Stand-in for TAVMovie's clip (the maker's video-editing library is not rebuilt). */
package com.tencent.tavmovie.base;

import com.tencent.tav.coremedia.CMTime;
import com.tencent.tavkit.composition.TAVClip;
import com.tencent.tavkit.composition.model.TAVAudioConfiguration;
import com.tencent.tavmovie.resource.TAVMovieResource;

public class TAVMovieClip {
    private TAVMovieResource resource;
    private CMTime startTime = CMTime.CMTimeZero;
    private final TAVAudioConfiguration audioConfiguration = new TAVAudioConfiguration();

    public TAVMovieResource getResource() {
        return resource;
    }

    public void setResource(TAVMovieResource resource) {
        this.resource = resource;
    }

    public void setStartTime(CMTime startTime) {
        this.startTime = startTime;
    }

    public TAVAudioConfiguration getAudioConfiguration() {
        return audioConfiguration;
    }

    /** The TAVKit clip that plays this clip from its start time. */
    public TAVClip convertToClip() {
        TAVClip clip = new TAVClip(resource.convertToResource());
        clip.setStartTime(startTime);
        return clip;
    }
}
