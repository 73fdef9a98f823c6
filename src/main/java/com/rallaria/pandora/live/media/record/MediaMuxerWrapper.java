package com.rallaria.pandora.live.media.record;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.rallaria.pandora.live.OnLiveParam;
import com.rallaria.pandora.live.OnLiveStatus;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Joins the video encoder to the FLV muxer, which writes a file or pushes to a live URL (dest).
 * The muxer is set up when the wrapper is made, opened by startRecording and closed when the
 * encoder has finished. While paused, samples are dropped and the time spent paused is taken out
 * of the timestamps that follow.
 */
public class MediaMuxerWrapper {
    private static final int TRACK_VIDEO = 0;

    private final String mDest;
    private MediaEncoder mVideoEncoder;
    private boolean mStarted;
    private boolean mPaused;
    private long mFirstTimeUs = -1;
    private long mPauseStartUs = -1;
    private long mPausedUs;
    private long mLastTimeUs;

    public MediaMuxerWrapper(String dest, OnLiveStatus liveStatus, OnLiveParam liveParam) {
        mDest = dest;
        FLVMuxer.getInstance().Init(liveStatus, liveParam);
    }

    public String getDest() {
        return mDest;
    }

    void addEncoder(MediaEncoder encoder) {
        mVideoEncoder = encoder;
    }

    public void prepare(int format) throws IOException {
        mVideoEncoder.prepare(format);
    }

    public synchronized void startRecording() {
        FLVMuxer.getInstance().Create(mDest);
        mStarted = true;
    }

    public void stopRecording() {
        if (mVideoEncoder != null) {
            mVideoEncoder.stopRecording();
        }
    }

    public synchronized void pauseRecording() {
        if (!mPaused) {
            mPaused = true;
            mPauseStartUs = mLastTimeUs;
        }
    }

    public synchronized void resumeRecording() {
        mPaused = false;
    }

    /** The codec's output format: AVC and HEVC carry their parameter sets in it. */
    synchronized void addTrack(MediaEncoder encoder, MediaFormat format) {
        if (encoder instanceof MediaVideoEncoderBase && format.containsKey("csd-0")) {
            ((MediaVideoEncoderBase) encoder).setFLVParameters(format);
        }
    }

    synchronized void writeSampleData(MediaEncoder encoder, ByteBuffer data, MediaCodec.BufferInfo info) {
        long timeUs = info.presentationTimeUs;
        if (mPauseStartUs >= 0 && !mPaused) {
            mPausedUs += Math.max(0, timeUs - mPauseStartUs);
            mPauseStartUs = -1;
        }
        mLastTimeUs = timeUs;
        if (!mStarted || mPaused) {
            return;
        }
        if (mFirstTimeUs < 0) {
            mFirstTimeUs = timeUs;
        }
        long timeMs = (timeUs - mFirstTimeUs - mPausedUs) / 1000;
        int keyFrame = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ? 1 : 0;
        FLVMuxer.getInstance().writeSample(TRACK_VIDEO, data, keyFrame, timeMs, false);
    }

    /** Called by the encoder once it has drained its last sample. */
    synchronized void stop() {
        if (mStarted) {
            mStarted = false;
            FLVMuxer.getInstance().Close();
        }
    }
}
