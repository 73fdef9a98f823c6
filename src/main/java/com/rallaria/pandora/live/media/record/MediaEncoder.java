package com.rallaria.pandora.live.media.record;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.rallaria.pandora.live.util.log.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Base of the recorder's encoders. A subclass's prepare configures and starts mMediaCodec and sets
 * mIsCapturing. A thread of its own then drains the codec whenever frameAvailableSoon is called,
 * handing the output format and every encoded sample to the muxer. stopRecording makes that
 * thread end the stream, drain what is left, release the codec, stop the muxer and tell the
 * listener.
 */
public abstract class MediaEncoder implements Runnable {
    private static final String TAG = "PSR MediaEncoder";
    private static final long TIMEOUT_USEC = 10000;
    /** Empty polls before a drain gives up: a few while capturing, more while waiting for the end. */
    private static final int DRAIN_TRIES = 3;
    private static final int EOS_TRIES = 50;

    public interface MediaEncoderListener {
        void onStopped(MediaEncoder encoder);
    }

    protected final Object mSync = new Object();
    protected volatile boolean mIsCapturing;
    protected volatile boolean mIsEOS;
    protected boolean mMuxerStarted;
    protected MediaCodec mMediaCodec;

    private final MediaMuxerWrapper mMuxer;
    private final MediaEncoderListener mListener;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private int mRequestDrain;
    private boolean mRequestStop;

    public MediaEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        mMuxer = muxer;
        mListener = listener;
        muxer.addEncoder(this);
        new Thread(this, getClass().getSimpleName()).start();
    }

    abstract void prepare(int orientation) throws IOException;

    /** Ends the input stream; a subclass fed through a surface tells its codec. */
    protected abstract void signalEndOfInputStream();

    /** A frame has gone to the codec: drain its output soon. False when not capturing. */
    public boolean frameAvailableSoon() {
        synchronized (mSync) {
            if (!mIsCapturing || mRequestStop) {
                return false;
            }
            mRequestDrain++;
            mSync.notifyAll();
        }
        return true;
    }

    void stopRecording() {
        synchronized (mSync) {
            if (mRequestStop) {
                return;
            }
            mRequestStop = true;
            mSync.notifyAll();
        }
    }

    /** Asks the codec for a new bit rate, as the live muxer requests when the network changes. */
    void setVideoBitrate(int bitRate) {
        android.os.Bundle params = new android.os.Bundle();
        params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitRate);
        setParameters(params);
    }

    void requestKeyFrame() {
        android.os.Bundle params = new android.os.Bundle();
        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        setParameters(params);
    }

    private void setParameters(android.os.Bundle params) {
        try {
            MediaCodec codec = mMediaCodec;
            if (codec != null) {
                codec.setParameters(params);
            }
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "setParameters failed: " + e.getMessage());
        }
    }

    @Override
    public void run() {
        while (true) {
            boolean stop;
            boolean drain;
            synchronized (mSync) {
                while (mRequestDrain == 0 && !mRequestStop) {
                    try {
                        mSync.wait();
                    } catch (InterruptedException e) {
                        mRequestStop = true;
                    }
                }
                stop = mRequestStop;
                drain = mRequestDrain > 0;
                mRequestDrain = 0;
            }
            if (stop) {
                break;
            }
            if (drain) {
                try {
                    drain(DRAIN_TRIES);
                } catch (RuntimeException e) {
                    // a failed codec ends the recording with what it has written so far
                    LogUtil.e(TAG, "drain failed: " + e.getMessage());
                    break;
                }
            }
        }
        try {
            if (mMediaCodec != null) {
                drain(DRAIN_TRIES);
                signalEndOfInputStream();
                drain(EOS_TRIES);
            }
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "end of stream failed: " + e.getMessage());
        }
        release();
    }

    /** Hands every ready output to the muxer; stops after maxTries empty polls or at the end of stream. */
    private void drain(int maxTries) {
        if (mMediaCodec == null) {
            return;
        }
        int tries = 0;
        while (tries < maxTries) {
            int index = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                tries++;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = mMediaCodec.getOutputFormat();
                LogUtil.i(TAG, "output format " + format);
                mMuxer.addTrack(this, format);
                mMuxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = mMediaCodec.getOutputBuffer(index);
                boolean config = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (data != null && !config && mBufferInfo.size > 0 && mMuxerStarted) {
                    data.position(mBufferInfo.offset);
                    data.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMuxer.writeSampleData(this, data, mBufferInfo);
                }
                mMediaCodec.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    mIsEOS = true;
                    return;
                }
            }
        }
    }

    private void release() {
        mIsCapturing = false;
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
            } catch (IllegalStateException e) {
                LogUtil.e(TAG, "codec stop failed: " + e.getMessage());
            }
            mMediaCodec.release();
            mMediaCodec = null;
        }
        mMuxer.stop();
        if (mListener != null) {
            mListener.onStopped(this);
        }
    }
}
