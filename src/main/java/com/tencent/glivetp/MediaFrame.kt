/*
 * Describes one audio or video frame, the type that sendCustomFrame accepts. A frame carries
 * either raw bytes in data/dataSize or a textureId with an optional matrix, plus size or audio
 * parameters. The format constants are split at SAMPLE_FMT_AUDIO: video pixel formats lie below
 * 1024 and audio sample formats above it. The init block fills in a default audio format, infers
 * the frame type from the format when the type is FrameTypeNone, and only logs a warning when a
 * given type and format disagree.
 */
package com.tencent.glivetp

import com.tencent.glivetp.utils.LogUtil

/**
 * Audio-Video media data.
 *
 * @property frameType Frame Type.
 * @property frameFormat Frame data format.
 * @property timestamp Timestamp.
 * @property width Frame width.
 * @property height Frame height.
 * @property sampleRate Audio sample rate.
 * @property channels Audio channels.
 * @property vFrameDesc Video frame desc.
 */
class MediaFrame(
    var frameType: Int = FrameTypeNone,
    var frameFormat: Int = PIX_FMT_NONE,
    var trackId:String = "0",
    var matrix:FloatArray? = null,
    var textureId:Long = -1,
    var data: ByteArray? = null,
    var dataSize:Int = 0,
    var timestamp:Long = 0,
    var width:Int = 0,
    var height:Int = 0,
    var sampleRate:Int = 44100,
    var channels:Int = 2,
    var vFrameDesc : VideoFrameDesc? = null
) {

    companion object{
        const val TAG = "MediaFrame"

        const val FrameTypeNone = 0
        const val FrameTypeVideo = 1
        /**
         * The value is 2; the types are distinct bits.
         */
        const val FrameTypeAudio = 1 shl 1

        /**
         * PIX_FMT_NONE is -1, below the 1024 split, so the init checks exclude it explicitly
         * before classifying.
         */
        const val PIX_FMT_NONE  = -1
        const val PIX_FMT_YUV420P =0;
        const val PIX_FMT_NV12 = 1;
        const val PIX_FMT_NV21 = 2;
        const val PIX_FMT_RGB24 = 3;
        const val PIX_FMT_RGBA = 4;
        const val PIX_FMT_Texture = 101
        const val PIX_FMT_TextureExt = 102
        const val PIX_FMT_PixelBufferRef = 103
        const val PIX_FMT_EGLImage = 104;
        const val PIX_FMT_TextureMetal = 105;

        const val PIX_FMT_GPUMemeory = 100;

        /**
         * The boundary value itself is neither audio nor video: a typeless frame with format 1024
         * stays FrameTypeNone.
         */
        const val SAMPLE_FMT_AUDIO = 1024;

        const val SAMPLE_FMT_U8  = (SAMPLE_FMT_AUDIO + 1);
        const val SAMPLE_FMT_S16 = (SAMPLE_FMT_AUDIO + 2);         ///< signed 16 bits
        const val SAMPLE_FMT_S32 = (SAMPLE_FMT_AUDIO + 3);
    }

    init {
        // An audio frame given no format becomes SAMPLE_FMT_S16 (1026).
        if (frameType == FrameTypeAudio && frameFormat == PIX_FMT_NONE){
            frameFormat = SAMPLE_FMT_S16
        }
        // Example: format 1026 gives FrameTypeAudio; format 4 (RGBA) gives FrameTypeVideo.
        if (frameType == FrameTypeNone && frameFormat != PIX_FMT_NONE){
            if (frameFormat > SAMPLE_FMT_AUDIO){
                frameType = FrameTypeAudio
            }
            else if (frameFormat < SAMPLE_FMT_AUDIO){
                frameType = FrameTypeVideo
            }
        }
        else if (frameFormat != PIX_FMT_NONE && frameType != FrameTypeNone){
            // Only warns and keeps both values. Example: FrameTypeVideo with format 1025 warns,
            // and so does FrameTypeAudio with format 3.
            if (frameFormat > SAMPLE_FMT_AUDIO && frameType != FrameTypeAudio
                || frameFormat < SAMPLE_FMT_AUDIO && frameType == FrameTypeAudio){
                LogUtil.w(TAG, "frameFormat:$frameFormat and frameType:$frameType value conflict")
            }
        }
    }
}
