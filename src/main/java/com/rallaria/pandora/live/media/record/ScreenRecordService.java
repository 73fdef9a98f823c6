package com.rallaria.pandora.live.media.record;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Surface;

import com.rallaria.pandora.live.IRecorderProtocol;
import com.rallaria.pandora.live.OnLiveParam;
import com.rallaria.pandora.live.OnObjCallback;
import com.rallaria.pandora.live.OnRecordListener;
import com.rallaria.pandora.live.ScreenRecordAssistant;
import com.rallaria.pandora.live.util.PathUtil;
import com.rallaria.pandora.live.util.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * One recording: ScreenRecordManager makes it for the game activity and calls it directly with the
 * Intent it packed (its listParams hold callbacks and must not be parcelled, so it is never
 * started through the system). Start sets up the FLV muxer (a file, or the live URL when one is
 * given), the screen encoder and, when the user let the screen be captured, a virtual display
 * onto the encoder's image surface; without that the frames come from the game's per-frame calls.
 * It reports 1/1002 once recording, 2/1000 with {type, dest} when the recording is complete and
 * 2/1001 when it could not start.
 */
public class ScreenRecordService extends Service implements MediaEncoder.MediaEncoderListener, OnLiveParam {
    private static final String TAG = "PSR ScreenRecordService";
    private static final String PREFIX = "com.rallaria.pandora.live.media.record.ScreenRecordService.";
    public static final String EXTRA_RESULT_CODE = PREFIX + "EXTRA_RESULT_CODE";
    public static final String EXTRA_VIDEO_FILE_PATH = PREFIX + "EXTRA_VIDEO_FILE_PATH";
    public static final String EXTRA_VIDEO_BIT_RATE = PREFIX + "EXTRA_VIDEO_BIT_RATE";
    public static final String EXTRA_VIDEO_FORMAT_WIDTH = PREFIX + "EXTRA_VIDEO_FORMAT_WIDTH";
    public static final String EXTRA_VIDEO_FORMAT_HEIGHT = PREFIX + "EXTRA_VIDEO_FORMAT_HEIGHT";
    public static final String EXTRA_VIDEO_TYPE = PREFIX + "EXTRA_VIDEO_TYPE";
    public static final String EXTRA_SERVER_URL = PREFIX + "EXTRA_SERVER_URL";

    private final Activity mActivity;
    private MediaMuxerWrapper mMuxer;
    private MediaScreenEncoder mEncoder;
    private MediaProjection mProjection;
    private VirtualDisplay mVirtualDisplay;
    private Surface mImageSurface;
    private int mVideoType;

    /** For the system; the recorder makes it with the game activity. */
    public ScreenRecordService() {
        this(null);
    }

    public ScreenRecordService(Activity activity) {
        mActivity = activity;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public MediaScreenEncoder getScreenEncoder() {
        return mEncoder;
    }

    public synchronized void startScreenRecord(Intent intent, int imageFormat) {
        if (mMuxer != null) {
            LogUtil.w(TAG, "already recording");
            return;
        }
        mVideoType = intent.getIntExtra(EXTRA_VIDEO_TYPE, 0);
        if (intent.getIntExtra(EXTRA_RESULT_CODE, Activity.RESULT_CANCELED) != Activity.RESULT_OK) {
            report(2, 1001, "screen capture refused");
            return;
        }
        String url = intent.getStringExtra(EXTRA_SERVER_URL);
        String dest = TextUtils.isEmpty(url) ? intent.getStringExtra(EXTRA_VIDEO_FILE_PATH) : url;
        int width = intent.getIntExtra(EXTRA_VIDEO_FORMAT_WIDTH, 0);
        int height = intent.getIntExtra(EXTRA_VIDEO_FORMAT_HEIGHT, 0);
        int density = mActivity.getResources().getDisplayMetrics().densityDpi;
        final OnObjCallback surfaceCallback = encoderSurfaceCallback(intent);
        try {
            mMuxer = new MediaMuxerWrapper(dest, manager().mLiveStatusListener, this);
            mEncoder = new MediaScreenEncoder(mMuxer, this, width, height, density,
                    intent.getIntExtra(EXTRA_VIDEO_BIT_RATE, 0), new OnObjCallback() {
                        @Override
                        public void onObjFinished(String key, Object value) {
                            mImageSurface = (Surface) value;
                            if (surfaceCallback != null) {
                                surfaceCallback.onObjFinished(key, value);
                            }
                        }
                    });
            mMuxer.prepare(imageFormat);
            startProjection(intent, width, height, density);
            mMuxer.startRecording();
        } catch (Exception e) {
            LogUtil.e(TAG, "start failed: " + e);
            if (mMuxer != null) {
                mMuxer.stopRecording();
            }
            mMuxer = null;
            mEncoder = null;
            report(2, 1001, "fail to start record: " + e.getMessage());
            return;
        }
        LogUtil.i(TAG, "recording " + width + "x" + height + " to " + dest);
        report(1, 1002, "StartRecordSucceed");
    }

    /** ScreenRecordManager packs the encoder-surface callback as listParams[0][0]. */
    private static OnObjCallback encoderSurfaceCallback(Intent intent) {
        List<?> params = intent.getParcelableArrayListExtra("listParams");
        if (params == null || params.isEmpty()) {
            return null;
        }
        List<?> list = (List<?>) params.get(0);
        return list.isEmpty() ? null : (OnObjCallback) ((Map<?, ?>) list.get(0)).get("EncoderSurfaceCallback");
    }

    /** Mirrors the screen onto the encoder's image surface when the Intent holds the user's consent. */
    private void startProjection(Intent intent, int width, int height, int density) {
        MediaProjectionManager projectionManager = mActivity.getSystemService(MediaProjectionManager.class);
        try {
            mProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, intent);
            if (mProjection == null) {
                return;
            }
            mProjection.registerCallback(new MediaProjection.Callback() {
            }, null);
            mVirtualDisplay = mProjection.createVirtualDisplay("PGLiveRecord", width, height, density,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageSurface, null, null);
        } catch (RuntimeException e) {
            LogUtil.w(TAG, "no screen capture, frames come from the game: " + e.getMessage());
            if (mProjection != null) {
                mProjection.stop();
                mProjection = null;
            }
        }
    }

    public synchronized void stopScreenRecord() {
        if (mMuxer == null) {
            return;
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mProjection != null) {
            mProjection.stop();
            mProjection = null;
        }
        mMuxer.stopRecording();
    }

    public synchronized void pauseScreenRecord() {
        if (mMuxer != null) {
            mMuxer.pauseRecording();
        }
    }

    public synchronized void resumeScreenRecord() {
        if (mMuxer != null) {
            mMuxer.resumeRecording();
        }
    }

    /** The encoder has drained and the muxer is closed: the recording is complete. */
    @Override
    public void onStopped(MediaEncoder encoder) {
        MediaMuxerWrapper muxer;
        synchronized (this) {
            muxer = mMuxer;
            mMuxer = null;
            mEncoder = null;
        }
        synchronized (MediaScreenEncoder.mSyncProjectReleaseLock) {
            MediaScreenEncoder.mSyncProjectReleaseLock.notifyAll();
        }
        if (muxer == null) {
            return;
        }
        String dest = muxer.getDest();
        File tmp = new File(dest);
        if (tmp.isFile()) {
            File complete = new File(PathUtil.getCompletePath(dest));
            if (tmp.renameTo(complete)) {
                dest = complete.getPath();
            }
        }
        try {
            JSONObject info = new JSONObject();
            info.put("type", mVideoType);
            info.put("dest", dest);
            report(2, 1000, info.toString());
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /** Requests of the live muxer: 4 a new bit rate, 5 a key frame. */
    @Override
    public void onParam(int type, int param1, int param2) {
        MediaScreenEncoder encoder = mEncoder;
        if (encoder == null) {
            return;
        }
        if (type == 4) {
            encoder.setVideoBitrate(param1);
        } else if (type == 5) {
            encoder.requestKeyFrame();
        }
    }

    private static IRecorderProtocol manager() {
        return ScreenRecordAssistant.mScreenRecordMgr;
    }

    private static void report(int eventID, int errorCode, String extraInfo) {
        IRecorderProtocol manager = manager();
        OnRecordListener listener = manager == null ? null : manager.mSRListener;
        if (listener != null) {
            listener.onRecordResult(eventID, errorCode, extraInfo);
        } else {
            LogUtil.w(TAG, "no listener for " + eventID + "/" + errorCode + " " + extraInfo);
        }
    }
}
