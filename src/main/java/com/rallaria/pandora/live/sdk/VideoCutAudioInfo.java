package com.rallaria.pandora.live.sdk;

/**
 * One piece of video: its file and the part of it that counts, in milliseconds (an end of -1 runs
 * to the end of the file).
 */
public class VideoCutAudioInfo {
    public final String mVideoPath;
    public long mStartTimeMs = 0;
    public long mEndTimeMs = -1;

    public VideoCutAudioInfo(String videoPath) {
        mVideoPath = videoPath;
    }
}
