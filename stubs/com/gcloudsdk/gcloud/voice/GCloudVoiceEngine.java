/*
 * Stand-in for the maker's GCloud Voice SDK (com.gcloudsdk.gcloud.voice.GCloudVoiceEngine). The voice
 * cloud cannot be had: recording is real (16 kHz mono PCM from the microphone through AudioRecord,
 * written to the given file), the cloud's file store is a folder in the app's cache (a file's id is
 * the MD5 of its bytes), and there is no speech recognizer, so streamed and file speech-to-text both
 * end as not recognized, with empty text. Results are queued and handed to the notify by Poll(), as
 * the SDK does.
 */
package com.gcloudsdk.gcloud.voice;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

public class GCloudVoiceEngine {
    public static final int COMPLETE_APPLY_KEY_SUCC = 12289;
    public static final int COMPLETE_UPLOAD_SUCC = 12293;
    public static final int COMPLETE_UPLOAD_FAIL = 12294;
    public static final int COMPLETE_DOWNLOAD_SUCC = 12295;
    public static final int COMPLETE_DOWNLOAD_FAIL = 12296;
    public static final int COMPLETE_STT_SUCC = 16385;
    public static final int COMPLETE_STT_FAIL = 16386;
    public static final int COMPLETE_STREAM_STT_SUCC = 20481;
    public static final int COMPLETE_STREAM_STT_FAIL = 20482;
    public static final int ERR_STATE = 1;
    public static final int ERR_RECORD = 2;

    private static GCloudVoiceEngine instance;
    private final Queue<Consumer<IGCloudVoiceNotify>> pending = new ConcurrentLinkedQueue<>();
    private Context context;
    private IGCloudVoiceNotify notify;
    private AudioRecord recorder;
    private Thread recordThread;
    private String recordingPath;
    private volatile boolean recording;

    public static synchronized GCloudVoiceEngine getInstance() {
        if (instance == null) {
            instance = new GCloudVoiceEngine();
        }
        return instance;
    }

    public int init(Context context, Activity activity) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        return 0;
    }

    public int SetAppInfo(String appID, String appKey, String openID) {
        return 0;
    }

    public int Init() {
        return context == null ? ERR_STATE : 0;
    }

    public int SetMode(int mode) {
        return 0;
    }

    public int ApplyMessageKey(int msTimeout) {
        pending.add(n -> n.OnApplyMessageKey(COMPLETE_APPLY_KEY_SUCC));
        return 0;
    }

    public int SetNotify(IGCloudVoiceNotify notify) {
        this.notify = notify;
        return 0;
    }

    public synchronized int StartRecording(String filePath) {
        if (recording) {
            return ERR_STATE;
        }
        int size = Math.max(AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 3200);
        final OutputStream out;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("microphone not available");
            }
            out = new FileOutputStream(filePath);
            recorder.startRecording();
        } catch (IOException | RuntimeException e) {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            return ERR_RECORD;
        }
        recordingPath = filePath;
        recording = true;
        final byte[] buffer = new byte[size];
        recordThread = new Thread(() -> {
            try (OutputStream file = out) {
                while (recording) {
                    int n = recorder.read(buffer, 0, buffer.length);
                    if (n > 0) {
                        file.write(buffer, 0, n);
                    }
                }
            } catch (IOException ignored) {
                // the file ends where writing failed
            }
        }, "GCloudVoice-record");
        recordThread.start();
        return 0;
    }

    public synchronized int StopRecording() {
        if (!recording) {
            return ERR_STATE;
        }
        recording = false;
        try {
            recordThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recorder.stop();
        recorder.release();
        recorder = null;
        final String path = recordingPath;
        pending.add(n -> n.OnStreamSpeechToText(COMPLETE_STREAM_STT_FAIL, 0, "", path));
        return 0;
    }

    public int UploadRecordedFile(final String filePath, int msTimeout) {
        String fileID = "";
        int code = COMPLETE_UPLOAD_FAIL;
        try {
            byte[] data = Files.readAllBytes(new File(filePath).toPath());
            fileID = new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)).toString(16);
            File stored = stored(fileID);
            stored.getParentFile().mkdirs();
            Files.write(stored.toPath(), data);
            code = COMPLETE_UPLOAD_SUCC;
        } catch (Exception e) {
            // reported as a failed upload
        }
        final int result = code;
        final String id = fileID;
        pending.add(n -> n.OnUploadFile(result, filePath, id));
        return 0;
    }

    public int DownloadRecordedFile(final String fileID, final String downloadFilePath, int msTimeout) {
        int code = COMPLETE_DOWNLOAD_FAIL;
        try {
            Files.copy(stored(fileID).toPath(), new File(downloadFilePath).toPath(), StandardCopyOption.REPLACE_EXISTING);
            code = COMPLETE_DOWNLOAD_SUCC;
        } catch (IOException e) {
            // reported as a failed download
        }
        final int result = code;
        pending.add(n -> n.OnDownloadFile(result, downloadFilePath, fileID));
        return 0;
    }

    public int SpeechToText(final String fileID, int msTimeout, int language) {
        pending.add(n -> n.OnSpeechToText(COMPLETE_STT_FAIL, fileID, ""));
        return 0;
    }

    public int Poll() {
        Consumer<IGCloudVoiceNotify> next;
        while ((next = pending.poll()) != null) {
            if (notify != null) {
                next.accept(notify);
            }
        }
        return 0;
    }

    private File stored(String fileID) {
        return new File(new File(context.getCacheDir(), "gcloudvoice"), fileID);
    }
}
