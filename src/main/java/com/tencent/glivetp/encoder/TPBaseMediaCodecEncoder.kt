/*
 * Drives a platform MediaCodec encoder in synchronous buffer mode; subclasses supply the MIME
 * type, the format setup and the packet tagging. startEncoder picks the first encoder listing the
 * MIME type, lets configCodec configure it, then starts it. Callers then alternate queueFrameData
 * and dequeuePacketData on the same mCodec and finish with stopEncoder. Queueing or dequeuing
 * before a successful start throws NullPointerException, because mCodec is still null.
 */
package com.tencent.glivetp.encoder

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import com.tencent.glivetp.MediaFrame
import com.tencent.glivetp.MediaPacket

abstract class TPBaseMediaCodecEncoder : ITPMediaCodecEncoder {
    companion object {
        private const val TAG = "TPBaseMediaCodecEncoder"
        /**
         * Both waits are 2 ms, so queue and dequeue calls return almost at once when the codec has
         * no free buffer or no output.
         */
        private const val MEDIA_CODEC_INPUT_TIMEOUT_US = 2000L
        private const val MEDIA_CODEC_OUTPUT_TIMEOUT_US = 2000L
    }


    private var mCodec: MediaCodec? = null
    private var mStarted = false

    /**
     * Reused by every dequeueOutputBuffer call; its offset, size and flags describe only the
     * latest buffer.
     */
    private val mBufferInfo = MediaCodec.BufferInfo()

    override fun startEncoder(): Boolean {
        return initMediaCodec()
    }

    private fun initMediaCodec(): Boolean {
        val codecInfo = selectCodec(getMimeType())
        if (codecInfo == null) {
            com.tencent.glivetp.utils.LogUtil.e(TAG, "initMediaCodec failed, no such codec by mime type: " + getMimeType())
            return false
        }
        // Exceptions from createByCodecName, configure or start reach the caller of startEncoder
        // instead of becoming false.
        mCodec = MediaCodec.createByCodecName(codecInfo.name)
        configCodec(mCodec!!)
        mCodec!!.start()
        mStarted = true
        return true
    }

    override fun setTargetAvgBitrate(bitsPerSec: Int): Boolean {
        if (mCodec == null) {
            return false
        }
        return setTargetAvgBitrate(mCodec!!, bitsPerSec)
    }

    override fun queueFrameData(frameData: MediaFrame, endOfStream: Boolean): Boolean {
        val codec = mCodec!!
        var inputBufferId = codec.dequeueInputBuffer(MEDIA_CODEC_INPUT_TIMEOUT_US)
        // Frame timestamps are taken as milliseconds and converted to the microseconds MediaCodec
        // expects; for example, 40 becomes 40000.
        var ptsInUs = frameData.timestamp * 1000
        // When no input buffer frees up within the timeout, nothing is queued and the method still
        // returns true.
        if (inputBufferId >= 0) {
            // fill inputBuffers[inputBufferId] with valid data
            val inputBuffer = codec.getInputBuffer(inputBufferId)
            inputBuffer?.clear()
            inputBuffer?.put(frameData.data!!, 0, frameData.dataSize)
            // With endOfStream, this buffer carries the end-of-stream flag, so the codec flushes
            // its remaining output.
            codec.queueInputBuffer(inputBufferId, 0, frameData.dataSize, ptsInUs,
                if (endOfStream) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0)
        }
        return true
    }

    override fun dequeuePacketData(timestamp: Long, endOfStream: Boolean): MutableList<MediaPacket> {
        var packetList: MutableList<MediaPacket> = mutableListOf<MediaPacket>()
        val codec = mCodec!!
        // Drains every ready buffer, one packet each. Try-again-later and format-changed are
        // negative ids, so they end the loop quietly, while any other negative id logs an error
        // and breaks.
        do {
            var outputBufferId = codec.dequeueOutputBuffer(mBufferInfo, MEDIA_CODEC_OUTPUT_TIMEOUT_US)

            if (outputBufferId >= 0) {

                // outputBuffer is ready to be processed or rendered.
                val outputBuffer = codec.getOutputBuffer(outputBufferId)

                val bufferLength = mBufferInfo.size

                // Position and limit confine the read to offset..offset+size, so byteArray
                // receives exactly size bytes.
                outputBuffer?.position(mBufferInfo.offset)
                outputBuffer?.limit(mBufferInfo.offset + mBufferInfo.size)
                var byteArray = ByteArray(bufferLength)
                outputBuffer?.get(byteArray)

                val packet = MediaPacket()
                // Every packet in a batch gets the caller's timestamp, not the presentation time
                // in mBufferInfo.
                packet.timestamp = timestamp
                packetList.add(packet)

                processOutputBuffer(packet, byteArray, mBufferInfo.flags, timestamp)

                // The bytes were already copied out, so the buffer can go back to the codec while
                // the packet is still in use.
                codec.releaseOutputBuffer(outputBufferId, false)
                if ((mBufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        com.tencent.glivetp.utils.LogUtil.d(TAG, "reached end of stream unexpectedly")
                    }
                }

            } else if (outputBufferId != MediaCodec.INFO_TRY_AGAIN_LATER && outputBufferId != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                com.tencent.glivetp.utils.LogUtil.e(TAG, "encoder error!!")
                break
            }
        } while (outputBufferId >= 0)
        return packetList
    }


    abstract fun configCodec(codec: MediaCodec)

    abstract fun getMimeType(): String

    abstract fun processOutputBuffer(mediaPacket: MediaPacket, bufferInfo: ByteArray, flags: Int, presentationTimeUs: Long)


    abstract fun setTargetAvgBitrate(codec: MediaCodec, targetBitsPerSec: Int): Boolean


    /**
     * Stops the encoding session and frees resources.
     */
    override fun stopEncoder() {
        // release runs in the finally block even when stop throws, and exceptions from either call
        // are printed rather than passed on.
        try {
            try {
                mCodec?.stop()
            } finally {
                mCodec?.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Finds an appropriate encoder for the specified MIME type.
     *
     * @param mimeType The MIME type.
     * @return A MediaCodecInfo that supports encoding the specified type or null if no
     * suitable codec can be found.
     */
    private fun selectCodec(mimeType: String): MediaCodecInfo? {

        val codecList = MediaCodecList(MediaCodecList.ALL_CODECS)

        val codecInfos = codecList.codecInfos;

        for (codecInfo in codecInfos) {
            if (!codecInfo.isEncoder) {
                continue
            }
            val types = codecInfo.supportedTypes

            for (type in types) {
                // Matching is case-insensitive, and the first encoder in the device list's order
                // wins.
                if (type.equals(mimeType, ignoreCase = true)) {
                    return codecInfo
                }
            }
        }
        return null
    }
}
