package com.rallaria.pandora.live;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import com.rallaria.pandora.live.sdk.VideoCutAudioInfo;
import com.rallaria.pandora.live.util.PathUtil;
import com.rallaria.pandora.live.util.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A recorder as the game drives it: the recording itself is the subclass's, the video jobs (moment
 * clip, merge, MD5, info) are done here, one after another on a worker thread, and each answers
 * through the record listener with the caller's event ID: 0 and a JSON result, or -1 and the reason.
 */
public abstract class IRecorderProtocol {
    private static final String TAG = "PSR IRecorderProtocol";
    /** A moment video is the first 15 seconds of its source. */
    public static final long MOMENT_MAX_DURATION_US = 15000000L;
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();

    protected Activity mAct;
    protected Activity mGameAct;
    protected int mRecordType;
    protected int mCurrentQuality;
    public int mVideoWidth;
    public int mVideoHeight;
    protected String mVideoPathTmp;
    protected ArrayList<VideoCutAudioInfo> mVideoCutAudioInfoArray;
    protected OnObjCallback mObjListener;
    public OnRecordListener mSRListener;
    public OnLiveStatus mLiveStatusListener;

    public IRecorderProtocol(Activity act) {
        mAct = act;
        mGameAct = act;
    }

    public void initRecordEnv(Activity act) {
        mAct = act;
        mGameAct = act;
    }

    public abstract void prepareRecordEnv(int recordType, String strServerURL, int orientation, float scale);

    public abstract void handleActivityResult(int requestCode, int resultCode, Intent data,
                                              OnObjCallback encoderSurfaceCallback, int orientation, float scale);

    public abstract void stopRecord();

    public abstract void stopServiceIfNeed();

    public abstract void resumeRecord();

    public abstract void pauseRecord();

    public void setObjCallback(OnObjCallback callback) {
        mObjListener = callback;
    }

    public void setLiveStatusCallback(OnLiveStatus callback) {
        mLiveStatusListener = callback;
    }

    public void setRecordListener(OnRecordListener listener) {
        mSRListener = listener;
    }

    public int getCurrentQuality() {
        return mCurrentQuality;
    }

    /**
     * Reads the video's length and size from its file. A recording of this recorder, which the
     * platform cannot read back (FLV), gets the size it was recorded at.
     */
    public VideoInfo createOneVideoInfo(VideoCutAudioInfo cutInfo) {
        VideoInfo info = new VideoInfo();
        info.path = cutInfo.mVideoPath;
        info.size = new File(cutInfo.mVideoPath).length();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(cutInfo.mVideoPath);
            info.duration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info.width = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            LogUtil.w(TAG, "no metadata for " + cutInfo.mVideoPath + ": " + e.getMessage());
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                LogUtil.w(TAG, e.getMessage());
            }
        }
        if (info.width == 0 && mVideoPathTmp != null && PathUtil.getCompletePath(mVideoPathTmp).equals(cutInfo.mVideoPath)) {
            info.width = mVideoWidth;
            info.height = mVideoHeight;
        }
        if (info.duration == 0 && cutInfo.mEndTimeMs > cutInfo.mStartTimeMs) {
            info.duration = cutInfo.mEndTimeMs - cutInfo.mStartTimeMs;
        }
        return info;
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Clips the first MOMENT_MAX_DURATION_US of srcPath into a new MP4; answers with its info. */
    public void generateMomentVideo(final int eventID, final String srcPath) {
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                String dest = PathUtil.createVideoFilePath("PGLiveMoment");
                try {
                    Remuxer remuxer = new Remuxer(dest);
                    boolean inside;
                    try {
                        inside = remuxer.append(srcPath, 0, MOMENT_MAX_DURATION_US);
                    } finally {
                        remuxer.close();
                    }
                    if (!inside) {
                        new File(dest).delete();
                        report(eventID, -1, "clip range outside the video: " + srcPath);
                        return;
                    }
                    VideoCutAudioInfo cut = new VideoCutAudioInfo(dest);
                    report(eventID, 0, createOneVideoInfo(cut).toJsonObject().toString());
                } catch (IOException | RuntimeException | JSONException e) {
                    new File(dest).delete();
                    report(eventID, -1, "clip failed: " + e.getMessage());
                }
            }
        });
    }

    /** The video's MD5 (hex) as {path, md5}, with its info added when withInfo is set. */
    public void generatePandoraJson(final int eventID, final String path, final boolean withInfo) {
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                if (!file.isFile()) {
                    report(eventID, -1, "no such video: " + path);
                    return;
                }
                try {
                    JSONObject obj = withInfo ? createOneVideoInfo(new VideoCutAudioInfo(path)).toJsonObject() : new JSONObject();
                    obj.put("path", path);
                    obj.put("md5", md5(file));
                    report(eventID, 0, obj.toString());
                } catch (IOException | JSONException e) {
                    report(eventID, -1, "md5 failed: " + e.getMessage());
                }
            }
        });
    }

    public void generateVideoInfoJson(final int eventID, final String path) {
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                if (!new File(path).isFile()) {
                    report(eventID, -1, "no such video: " + path);
                    return;
                }
                try {
                    report(eventID, 0, createOneVideoInfo(new VideoCutAudioInfo(path)).toJsonObject().toString());
                } catch (JSONException e) {
                    report(eventID, -1, e.getMessage());
                }
            }
        });
    }

    /**
     * Joins filePath and then video into a new MP4; image is the cover that goes with it. Answers
     * with the new video's info and "cover" when the image exists.
     */
    public void videoMergeInner(final int eventID, final String filePath, final String video, final String image) {
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                String dest = PathUtil.createVideoFilePath("PGLiveMerge");
                try {
                    Remuxer remuxer = new Remuxer(dest);
                    boolean joined;
                    try {
                        joined = remuxer.append(filePath, 0, -1) && remuxer.append(video, 0, -1);
                    } finally {
                        remuxer.close();
                    }
                    if (!joined) {
                        new File(dest).delete();
                        report(eventID, -1, "nothing to merge in " + filePath + " or " + video);
                        return;
                    }
                    JSONObject obj = createOneVideoInfo(new VideoCutAudioInfo(dest)).toJsonObject();
                    if (image != null && new File(image).isFile()) {
                        obj.put("cover", image);
                    }
                    report(eventID, 0, obj.toString());
                } catch (IOException | RuntimeException | JSONException e) {
                    new File(dest).delete();
                    report(eventID, -1, "merge failed: " + e.getMessage());
                }
            }
        });
    }

    private void report(int eventID, int errorCode, String extraInfo) {
        OnRecordListener listener = mSRListener;
        if (listener != null) {
            listener.onRecordResult(eventID, errorCode, extraInfo);
        } else {
            LogUtil.w(TAG, "no listener for " + eventID + "/" + errorCode + " " + extraInfo);
        }
    }

    private static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** Copies parts of videos, one after another, into one MP4, track by MIME type. */
    private static final class Remuxer {
        private final MediaMuxer mMuxer;
        private final Map<String, Integer> mTracks = new HashMap<>();
        private boolean mStarted;
        private long mOffsetUs;

        Remuxer(String dest) throws IOException {
            mMuxer = new MediaMuxer(dest, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        }

        /** Appends the part [startUs, endUs) of src (endUs -1: to its end); false when that part is empty. */
        boolean append(String src, long startUs, long endUs) throws IOException {
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(src);
                int[] trackMap = new int[extractor.getTrackCount()];
                Arrays.fill(trackMap, -1);
                long durationUs = 0;
                for (int i = 0; i < trackMap.length; i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime == null || !(mime.startsWith("video/") || mime.startsWith("audio/"))) {
                        continue;
                    }
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                    }
                    Integer track = mTracks.get(mime);
                    if (track == null && !mStarted) {
                        track = mMuxer.addTrack(format);
                        mTracks.put(mime, track);
                    }
                    if (track != null) {
                        trackMap[i] = track;
                        extractor.selectTrack(i);
                    }
                }
                long end = endUs < 0 ? durationUs : Math.min(endUs, durationUs);
                if (startUs >= end) {
                    return false;
                }
                if (!mStarted) {
                    mMuxer.start();
                    mStarted = true;
                }
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                while (true) {
                    buffer.clear();
                    int size = extractor.readSampleData(buffer, 0);
                    long timeUs = extractor.getSampleTime();
                    if (size < 0 || timeUs >= end) {
                        break;
                    }
                    int track = trackMap[extractor.getSampleTrackIndex()];
                    if (track >= 0) {
                        int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                        info.set(0, size, mOffsetUs + Math.max(0, timeUs - startUs), flags);
                        buffer.position(0).limit(size);
                        mMuxer.writeSampleData(track, buffer, info);
                    }
                    extractor.advance();
                }
                mOffsetUs += end - startUs;
                return true;
            } finally {
                extractor.release();
            }
        }

        void close() {
            try {
                if (mStarted) {
                    mMuxer.stop();
                }
            } finally {
                mMuxer.release();
            }
        }
    }
}
