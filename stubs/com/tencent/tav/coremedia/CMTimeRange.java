/*
 * Stand-in for TAV's time range (the maker's video-editing library is not rebuilt): a start and a
 * duration; it holds the times from start up to, not including, its end.
 */
package com.tencent.tav.coremedia;

public class CMTimeRange {
    private final CMTime start;
    private CMTime duration;

    public CMTimeRange(CMTime start, CMTime duration) {
        this.start = start;
        this.duration = duration;
    }

    /** A range of durationMs milliseconds from startMs. */
    public static CMTimeRange fromMs(long startMs, long durationMs) {
        return new CMTimeRange(CMTime.fromMs(startMs), CMTime.fromMs(durationMs));
    }

    public CMTime getStart() {
        return start;
    }

    public CMTime getDuration() {
        return duration;
    }

    public void setDuration(CMTime duration) {
        this.duration = duration;
    }

    public CMTime getEnd() {
        return start.add(duration);
    }

    public boolean containsTime(CMTime time) {
        return !start.bigThan(time) && getEnd().bigThan(time);
    }

    @Override
    public String toString() {
        return "[" + start + ", " + getEnd() + ")";
    }
}
