/*
 * Stand-in for TAV's media time (the maker's video-editing library is not rebuilt): a time kept in
 * microseconds, made from seconds, milliseconds or value/timescale.
 */
package com.tencent.tav.coremedia;

public class CMTime {
    public static final CMTime CMTimeZero = new CMTime(0L, 1);

    private final long timeUs;

    public CMTime(float seconds) {
        this.timeUs = Math.round(seconds * 1000000.0);
    }

    public CMTime(long value, int timescale) {
        this.timeUs = value * 1000000L / timescale;
    }

    private static CMTime ofUs(long us) {
        return new CMTime(us, 1000000);
    }

    public static CMTime fromMs(long ms) {
        return ofUs(ms * 1000L);
    }

    public float getTimeSeconds() {
        return timeUs / 1000000f;
    }

    public long getTimeUs() {
        return timeUs;
    }

    public CMTime add(CMTime other) {
        return ofUs(timeUs + other.timeUs);
    }

    public CMTime sub(CMTime other) {
        return ofUs(timeUs - other.timeUs);
    }

    public CMTime divide(float factor) {
        return ofUs(Math.round(timeUs / (double) factor));
    }

    public boolean bigThan(CMTime other) {
        return timeUs > other.timeUs;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CMTime && ((CMTime) o).timeUs == timeUs;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(timeUs);
    }

    @Override
    public String toString() {
        return getTimeSeconds() + "s";
    }
}
