/*
 * Declares the shared interface for the audio and video encoders: callers set up with initEncoder,
 * start the codec, push frames with queueFrameData, pull encoded packets with dequeuePacketData,
 * then stop. The companion maps the numeric format constants to MIME strings, which are used to
 * pick a platform codec.
 */
package com.tencent.glivetp.encoder

import android.view.Surface
import com.tencent.glivetp.MediaFrame
import com.tencent.glivetp.MediaPacket

interface ITPMediaCodecEncoder {
    fun initEncoder(audioFormat: Int, sampleRate: Int, channelCount: Int, bitrate: Int): Boolean

    fun initEncoder(videoFormat: Int, width: Int, height: Int, fps: Int, gop: Int, bitrate: Int): Boolean

    fun startEncoder(): Boolean

    fun stopEncoder()

    fun setTargetAvgBitrate(bitsPerSec: Int): Boolean

    fun queueFrameData(frameData: MediaFrame, endOfStream: Boolean): Boolean

    fun dequeuePacketData(timestamp: Long, endOfStream: Boolean): MutableList<MediaPacket>

    fun getEncodSurface(): Surface

    companion object {
        const val ENCODER_FORMAT_UNKNOWN = 0
        const val ENCODER_FORMAT_H264 = 1
        const val ENCODER_FORMAT_H265 = 2
        const val ENCODER_FORMAT_AAC = 3
        const val ENCODER_FORMAT_OPUS = 4


        /**
         * Every matching branch overwrites the initial video/avc, and any unlisted value,
         * including ENCODER_FORMAT_UNKNOWN, throws. For example, 2 gives video/hevc and 0 throws
         * RuntimeException.
         */
        fun getEncoderMime(encoderFormat: Int): String {
            var mimeType = "video/avc"
            when (encoderFormat) {
                ENCODER_FORMAT_H264 -> {
                    mimeType = "video/avc"
                }
                ENCODER_FORMAT_H265 -> {
                    mimeType = "video/hevc"
                }
                ENCODER_FORMAT_AAC -> {
                    mimeType = "audio/mp4a-latm"
                }
                ENCODER_FORMAT_OPUS -> {
                    mimeType = "audio/opus"
                }
                else -> {
                    throw RuntimeException("Unsupported encode format")
                }
            }

            return mimeType
        }

    }
}
