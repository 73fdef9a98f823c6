package com.tencent.slugsdk.util;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the microphone on a thread of its own, as 16 kHz mono 16-bit PCM, for the given seconds
 * (at most MAX_SECONDS; 0 or less means up to that) or until stopRecording, then hands the sound as
 * a WAV file's bytes to the callback on that thread.
 */
class RecordTask {
    private static final String TAG = "RecordTask";
    private static final int SAMPLE_RATE = 16000;
    private static final int MAX_SECONDS = 60;
    private final int duration;
    private final RecordManager.OnRecordCallback callback;
    private volatile boolean stopped;

    RecordTask(int duration, RecordManager.OnRecordCallback callback) {
        this.duration = duration <= 0 || duration > MAX_SECONDS ? MAX_SECONDS : duration;
        this.callback = callback;
    }

    void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(record());
            }
        }, TAG).start();
    }

    void stopRecording() {
        stopped = true;
    }

    @SuppressLint("MissingPermission")
    private byte[] record() {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        AudioRecord recorder = null;
        try {
            int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 3200);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            recorder.startRecording();
            byte[] buffer = new byte[bufferSize];
            long wanted = (long) duration * SAMPLE_RATE * 2;
            while (!stopped && pcm.size() < wanted) {
                int n = recorder.read(buffer, 0, (int) Math.min(buffer.length, wanted - pcm.size()));
                if (n < 0) {
                    break;
                }
                pcm.write(buffer, 0, n);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        } finally {
            if (recorder != null) {
                try {
                    recorder.stop();
                    recorder.release();
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }
        }
        SlugLog.i(TAG, "recorded bytes:" + pcm.size());
        return wav(pcm.toByteArray());
    }

    private static byte[] wav(byte[] pcm) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(pcm.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header.array(), 0, 44);
        out.write(pcm, 0, pcm.length);
        return out.toByteArray();
    }
}
