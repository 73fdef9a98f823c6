/*
 * Stand-in for TAVKit's clip resource (the maker's video-editing library is not rebuilt): the part
 * of a source that a clip plays (source time range) and how long it plays (scaled duration).
 */
package com.tencent.tavkit.composition.resource;

import com.tencent.tav.coremedia.CMTime;
import com.tencent.tav.coremedia.CMTimeRange;

public abstract class TAVResource implements Cloneable {
    protected CMTimeRange sourceTimeRange;
    protected CMTime scaledDuration;

    protected TAVResource(CMTime duration) {
        sourceTimeRange = new CMTimeRange(CMTime.CMTimeZero, duration);
    }

    public CMTimeRange getSourceTimeRange() {
        return sourceTimeRange;
    }

    public void setSourceTimeRange(CMTimeRange sourceTimeRange) {
        this.sourceTimeRange = sourceTimeRange;
    }

    public void setScaledDuration(CMTime scaledDuration) {
        this.scaledDuration = scaledDuration;
    }

    /** The playing time: the scaled duration when set, else the source range's duration. */
    public CMTime getDuration() {
        return scaledDuration != null ? scaledDuration : sourceTimeRange.getDuration();
    }

    /** The media file read, or null for a resource with no file. */
    public String getSourcePath() {
        return null;
    }

    @Override
    public TAVResource clone() {
        try {
            return (TAVResource) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
