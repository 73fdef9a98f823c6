/*
 * Captures PCM audio from the device microphone with AudioRecord and packages it into MediaFrame
 * objects. initAudioRecoder only stores format settings. startRecord turns them into an
 * AudioRecord and a read buffer, readAudioFrame fills that buffer and wraps it, and stopRecord
 * stops and releases the recorder. isRecording is the shared flag that gates reads.
 */
package com.tencent.glivetp.source

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.tencent.glivetp.MediaFrame
import com.tencent.glivetp.utils.LogUtil
import com.tencent.glivetp.utils.TimeUtil
import kotlin.math.max
import kotlin.math.min

class MicrophoneSource {
    companion object {
        private const val TAG: String = "Source::MicrophoneSource"
        /**
         * Limits how many failed reads a single readAudioFrame call tolerates before it gives up.
         */
        private const val AUDIO_READ_FAILED_MAX_TIMES = 5
        private const val BUFFER_SIZE_FACTOR: Int = 2
        private const val FRAME_SAMPLE_LENGTH = 1024
    }

    private var audioRecord: AudioRecord? = null
    private var byteBuffer: ByteArray? = null
    private var isRecording = false
    private var frameSize = FRAME_SAMPLE_LENGTH
    private var sampleRate = 44100
    private var channels = 2
    private var audioBits = 16

    private fun initAudioRecoder(sampleRate: Int, channels: Int, bits: Int, frameSize: Int) {
        this.sampleRate = sampleRate
        this.channels = channels
        this.audioBits = bits
        this.frameSize = frameSize
    }

    private fun startRecord(): Boolean {
        val channelConfig = if (channels == 1) AudioFormat.CHANNEL_IN_MONO else AudioFormat.CHANNEL_IN_STEREO
        val audioFormat = if (audioBits == 8) AudioFormat.ENCODING_PCM_8BIT else AudioFormat.ENCODING_PCM_16BIT
        val minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
        if (minBufferSize == AudioRecord.ERROR_BAD_VALUE || minBufferSize == AudioRecord.ERROR) {
            LogUtil.e(TAG, "AudioRecord.getMinBufferSize failed: $minBufferSize")
            return false
        }
        // Bytes in one frame. With 1024 samples, 2 channels and 16 bits this is 1024*2*16/8 =
        // 4096.
        val bufferSize: Int = frameSize * channels * audioBits / 8
        // The recorder's internal buffer is at least twice the platform minimum and never smaller
        // than one frame. For example, a minimum of 3528 gives max(7056, 4096) = 7056.
        val writeSize = max(minBufferSize * BUFFER_SIZE_FACTOR, bufferSize)
        // The read buffer is the smaller of one frame and the minimum. With the example above it
        // holds 3528 bytes, and each returned frame carries that many.
        byteBuffer = ByteArray(min(bufferSize, minBufferSize))
        audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, writeSize)
        if (audioRecord?.state != AudioRecord.STATE_INITIALIZED) {
            // stopRecord also releases the half-built recorder. Any error from its stop call is
            // caught and only printed.
            stopRecord()
            return false
        }
        try {
            audioRecord?.startRecording()
            isRecording = true
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.e(TAG, "startRecord failed.")
            return false
        }
        return true
    }

    private fun stopRecord() {
        try {
            audioRecord?.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            audioRecord?.release()
            isRecording = false
        }
    }

    private fun readAudioFrame(): MediaFrame? {
        if (isRecording) {
            var readLen = 0
            var attempts = 0
            // attempts grows only on failed reads, so partial reads keep accumulating into
            // byteBuffer at offset readLen until it is full. The loop ends after six failed reads,
            // counts 0 through 5.
            while (attempts <= AUDIO_READ_FAILED_MAX_TIMES) {
                val len: Int = audioRecord!!.read(byteBuffer!!, readLen, byteBuffer!!.size - readLen)
                if (len == byteBuffer!!.size - readLen) {
                    // The format code depends only on sample width: 8-bit gives 1025, anything
                    // else gives 1026.
                    val format = if (audioBits == 8) 1025 else 1026
                    val sampleRate: Int = sampleRate
                    val channel: Int = channels
                    return MediaFrame(
                        2, format, "Mic",
                        null, 0, byteBuffer!!, byteBuffer!!.size,
                        TimeUtil.getTimeMills(), 0, 0, sampleRate, channel
                    )
                }
                if (len <= 0) {
                    LogUtil.e(TAG, "readAudioFrame read pcm eror, len =$len")
                    attempts++
                    continue
                }
                readLen += len
            }
        }
        LogUtil.e(TAG, "readAudioFrame, isRecording =$isRecording")
        return null
    }
}
