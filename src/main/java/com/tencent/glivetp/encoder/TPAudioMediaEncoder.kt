/*
 * Audio encoder that stores the audio settings from initEncoder and builds an AAC-LC MediaFormat
 * from them when the base class starts the codec. Encoded output comes back through
 * processOutputBuffer, which tags each packet as config or audio data. The video overload returns
 * false, bitrate changes return true without effect, and getEncodSurface throws.
 */
package com.tencent.glivetp.encoder

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.view.Surface
import com.tencent.glivetp.MediaPacket

class TPAudioMediaEncoder : TPBaseMediaCodecEncoder() {
    private var mMimeType: String = "audio/mp4a-latm"
    private var mSampleRate = 44100
    private var mChannelCount = 2
    private var mBitrate = 96 * 1024

    /**
     * Video setup is refused here; this encoder takes only the audio overload.
     */
    override fun initEncoder(videoFormat: Int, width: Int, height: Int, fps: Int, gop: Int, bitrate: Int): Boolean {
        return false
    }

    override fun initEncoder(audioFormat: Int, sampleRate: Int, channelCount: Int, bitrate: Int): Boolean {
        // An unsupported format throws here before any field is assigned, so a failed call leaves
        // the earlier settings in place.
        mMimeType = ITPMediaCodecEncoder.getEncoderMime(audioFormat)
        mSampleRate = sampleRate
        mChannelCount = channelCount
        mBitrate = bitrate
        return true
    }

    override fun getMimeType(): String {
        return mMimeType
    }

    override fun configCodec(codec: MediaCodec) {
        val format = MediaFormat.createAudioFormat(mMimeType, mSampleRate, mChannelCount)
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate)

        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, mChannelCount)
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, mSampleRate)
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        // Requests 10000-byte input buffers; queueFrameData copies each frame into a single input
        // buffer.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 10000)
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
    }


    override fun processOutputBuffer(
        mediaPacket: MediaPacket,
        bufferInfo: ByteArray,
        flags: Int,
        presentationTimeUs: Long
    ) {
        // 3: codec config data, 1: normal audio data
        if ((flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
            // Type 3 marks codec-specific config, which decoders need before any audio. Every
            // other buffer, including end-of-stream, is type 1.
            mediaPacket.type = 3
        } else {
            mediaPacket.type = 1
        }
        mediaPacket.data = bufferInfo
        mediaPacket.size = bufferInfo.size
    }

    /**
     * Accepted but ignored, so the bitrate set in configCodec stays in effect.
     */
    override fun setTargetAvgBitrate(codec: MediaCodec, targetBitsPerSec: Int): Boolean {
        return true
    }


    override fun getEncodSurface(): Surface {
        throw RuntimeException("TPAudioMediaEncoder not implemented")
    }
}
