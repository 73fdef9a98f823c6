/*
 * Holds one encoded audio or video packet as a mutable holder of its bytes, timing values and
 * integer type codes, which come from the constants in its companion object.
 */
package com.tencent.glivetp

/**
 * Nothing ties size to the length of data, and every field defaults to null or zero.
 */
class MediaPacket (
    var data: ByteArray? = null,

    var size: Int = 0,
    var type: Int = 0,
    var dts: Long = 0,
    var pts: Long = 0,
    var timestamp:Long = 0,
    var encodeFormat:Int = 0,
    var videoFrameType:Int = 0
) {
    companion object {

        // encode type
        const val TYPE_ENCODER_None = 0

        const val TYPE_ENCODER_Audio = 1
        const val TYPE_ENCODER_Video = 2
        const val TYPE_ENCODER_AudioSpecificConfig = 3
        const val TYPE_ENCODER_VideoSpsPps = 4

        // video frame type
        const val VideoFrameTypeUnknown = 0
        const val VideoFrameTypeIdr = 1
        const val VideoFrameTypeI = 2
        const val VideoFrameTypeP = 3
        const val VideoFrameTypeB = 4

        const val VideoEncoderH264 = 1
        const val VideoEncoderH265 = 2

        const val AudioEncoderAAC = 3
        const val AudioEncoderOpus = 4

        const val EncoderFormatUnknown = 0
    }
}
