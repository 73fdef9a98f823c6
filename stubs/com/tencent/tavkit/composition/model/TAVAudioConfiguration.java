/* Stand-in for TAVKit's per-clip audio settings (the maker's video-editing library is not rebuilt). */
package com.tencent.tavkit.composition.model;

import com.tencent.tav.coremedia.CMTimeRange;

public class TAVAudioConfiguration implements Cloneable {
    private float volume = 1f;
    private VolumeEdge endVolumeEdge;

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setEndVolumeEdge(VolumeEdge endVolumeEdge) {
        this.endVolumeEdge = endVolumeEdge;
    }

    @Override
    public TAVAudioConfiguration clone() {
        try {
            return (TAVAudioConfiguration) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** A volume ramp from startVolume to endVolume over a time range. */
    public static class VolumeEdge {
        private final CMTimeRange timeRange;
        private final float startVolume;
        private final float endVolume;

        public VolumeEdge(CMTimeRange timeRange, float startVolume, float endVolume) {
            this.timeRange = timeRange;
            this.startVolume = startVolume;
            this.endVolume = endVolume;
        }
    }
}
