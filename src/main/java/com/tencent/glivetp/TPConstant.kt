/*
 * Groups shared integer codes for the pusher protocol, the pushed media type, the SDP exchange
 * mode and the codec format.
 */
package com.tencent.glivetp

class TPConstant {
    companion object {
        const val PUSHER_TYPE_UNKNOWN:Int = 0
        const val PUSHER_TYPE_RTMP:Int = 1
        const val PUSHER_TYPE_SRT:Int = 2
        const val PUSHER_TYPE_WEBRTC:Int = 3

        const val PUSH_MEDIA_TYPE_AUDIO:Int = 1
        const val PUSH_MEDIA_TYPE_VIDEO:Int = 2
        /**
         * AUDIOVIDEO is 3, the sum of the audio value 1 and the video value 2.
         */
        const val PUSH_MEDIA_TYPE_AUDIOVIDEO:Int = 3

        const val SdpExchangeTypeDefault:Int = 0
        const val SdpExchangeTypeUser:Int = 1


        // 视频编码格式
        const val VideoEncoderH264 = 1
        const val VideoEncoderH265 = 2

         // 音频编码格式
        const val AudioEncoderAAC = 3
        const val AudioEncoderOpus = 4

        const val EncoderFormatUnknown = 0;
    }
}
