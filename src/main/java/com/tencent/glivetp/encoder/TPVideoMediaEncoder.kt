/*
 * Video encoder that takes its frames through an input Surface rather than byte buffers.
 * configCodec, run by the base class on startEncoder, creates that surface, so getEncodSurface
 * works only after a successful start. Each encoded buffer is tagged with packet type, key or
 * delta frame, and video format, and the latest parameter-set buffer is kept in mParamSets. The
 * bitrate can be changed on a running codec through setParameters.
 */
package com.tencent.glivetp.encoder

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Build
import android.os.Bundle
import android.view.Surface
import com.tencent.glivetp.MediaPacket

class TPVideoMediaEncoder : TPBaseMediaCodecEncoder() {

    companion object {
        const val _tag = "TPVideoMediaEncoder"

        // 2: key frame, 0: delta frame
        fun getFrameType(frameFlags: Int): Int {
            var frameType: Int = 0
            // Only the key-frame bit is checked, so a config buffer without it reports 0.
            if ((frameFlags and MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                frameType = 2
            }
            return frameType
        }
    }

    private var mInputSurface: Surface? = null
    var mParamSets: ByteArray? = null

    private var mVideoFormat: Int = 0
    private var mMimeType: String = "video/avc"
    private var mVideoWidth: Int = 1080
    private var mVideoHeight: Int = 1920
    /**
     * Used as KEY_I_FRAME_INTERVAL, which is in seconds, so 1 asks for a key frame every second.
     */
    private var mGop: Int = 1
    private var mFps: Int = 20
    /**
     * Default of 0.25 bits per pixel per frame at 20 fps and 1080x1920: 0.25 * 20 * 2073600 =
     * 10368000 bit/s.
     */
    private var mBitrate: Int = kotlin.math.round(0.25 * 20 * 1080 * 1920).toInt()

    override fun initEncoder(videoFormat: Int, width: Int, height: Int, fps: Int, gop: Int, bitrate: Int): Boolean {
        mVideoFormat = videoFormat
        mMimeType = ITPMediaCodecEncoder.getEncoderMime(videoFormat)
        mVideoWidth = width
        mVideoHeight = height
        mGop = gop
        mFps = fps
        mBitrate = bitrate
        return true
    }

    override fun initEncoder(audioFormat: Int, sampleRate: Int, channelCount: Int, bitrate: Int): Boolean {
        return false
    }


    override fun processOutputBuffer(mediaPacket: MediaPacket, bufferInfo: ByteArray, flags: Int, presentationTimeUs: Long) {

        // 4: codec config data (parameter sets), 2: normal video data
        if ((flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
            // Stored so that the key-frame trim below knows how many leading bytes to drop.
            mParamSets = bufferInfo
            mediaPacket.type = 4
        } else {
            mediaPacket.type = 2
        }

        mediaPacket.videoFrameType = getFrameType(flags);
        mediaPacket.data = bufferInfo
        mediaPacket.size = bufferInfo.size
        mediaPacket.encodeFormat = mVideoFormat
        // On Pixel 3 key frames start with the parameter sets; shift them out of the buffer
        if (Build.MODEL.contains("Pixel 3", true) && (flags and MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
            // Requires an earlier config buffer, since mParamSets must be non-null. The frame
            // shifts left by the parameter-set length: with 5000 bytes and 30 bytes of sets, bytes
            // 30..4999 move to 0..4969 and size becomes 4970. data keeps its full length, so
            // readers must go by size.
            System.arraycopy(bufferInfo, mParamSets!!.size, bufferInfo, 0, bufferInfo.size - mParamSets!!.size)
            mediaPacket.size = bufferInfo.size - mParamSets!!.size
        }
    }

    override fun getMimeType(): String {
        return mMimeType
    }

    override fun configCodec(codec: MediaCodec) {
        val format = MediaFormat.createVideoFormat(mMimeType, mVideoWidth, mVideoHeight)
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mGop)
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFps)
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate)
        // variable bitrate
        format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR)
        // Expose spec-compliant surface
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        // The surface has to be created after configure and before start, and the base class calls
        // start right after this returns.
        mInputSurface = codec.createInputSurface()
    }

    override fun getEncodSurface(): Surface {
        // Throws NullPointerException until configCodec has created the surface.
        return mInputSurface!!
    }

    override fun setTargetAvgBitrate(codec: MediaCodec, targetBitsPerSec: Int): Boolean {

        // 动态设置bitrate
        com.tencent.glivetp.utils.LogUtil.i(_tag, "set video speed:${targetBitsPerSec / 8.0 / 1024} KB/s on the fly")
        // The log shows KB/s; for example, 2097152 bit/s prints 256.0. The new rate applies to the
        // running codec without a restart.
        val bundle = Bundle()
        bundle.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, targetBitsPerSec)
        codec.setParameters(bundle)
        return true
    }
}
