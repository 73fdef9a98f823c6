/*
 * Drives a camera through the Huawei CameraKit mode API and records video with a MediaRecorder fed
 * from a persistent input surface. openCamera asks CameraKit to create a mode on a private
 * HandlerThread, and the ModeStateCallback stores it and notifies the listener. startPreview then
 * builds the preview and recorder surfaces, prepares the recorder and calls configure;
 * onConfigured starts the preview. A one-permit semaphore orders these steps: openCamera and
 * startPreview take it, and the matching callback or an early exit gives it back, while stopCamera
 * waits for it before releasing the mode. Zoom, flash, focus, anti-shake and size queries read the
 * characteristics captured in openCamera.
 */
package com.tencent.qqcamerakit.capture.hwcamera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;

import com.huawei.camera.camerakit.ActionStateCallback;
import com.huawei.camera.camerakit.Mode;
import com.huawei.camera.camerakit.ModeConfig;
import com.huawei.camera.camerakit.ModeStateCallback;
import com.huawei.camera.camerakit.RequestKey;
import com.tencent.qqcamerakit.capture.CameraHandler;
import com.tencent.qqcamerakit.capture.CameraPreviewCallBack;
import com.tencent.qqcamerakit.capture.CameraProxy;
import com.tencent.qqcamerakit.capture.CameraSize;
import com.tencent.qqcamerakit.capture.cameraextend.FocusOperator;
import com.tencent.qqcamerakit.capture.camerastrategy.CameraFpsStrategy;
import com.tencent.qqcamerakit.capture.param.AntiShake;
import com.tencent.qqcamerakit.common.QLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * 华为手机上的CameraControl
 *
 */
public class HwCameraControl {
    private static final String TAG = "HwCameraControl";

    public static final int CAMERA_BACK = 0;     //后置
    public static final int CAMERA_FRONT = 1;    //前置

    /**
     * Callers receive event 1 after mode creation (code 0 on success, 3 on failure) and event 3
     * for preview setup (code 0 on success; 40, 41 or 42 for the failures raised below); the calls
     * shown here pass no extra args.
     */
    public interface CameraListener {
        void onHwCameraEvent(int event, int code, String message, Object... args);
    }

    /**
     * Bounds of the focus coordinate space that getMeteringRect maps screen taps into, with 0 at
     * the centre.
     */
    private static final int MAX_FOCUS_VALUE = 1000;
    private static final int MIN_FOCUS_VALUE = -1000;
    /**
     * Encoder bit rate in bits per second handed to setUpMediaRecorder, together with the 30 fps
     * frame rate below.
     */
    private static final int VIDEO_ENCODING_BIT_RATE = 10000000;
    private static final int VIDEO_FRAME_RATE = 30;
    private static final int DEFAULT_WIDTH = 1280;
    private static final int DEFAULT_HEIGHT = 720;
    /**
     * Milliseconds openCamera waits for the permit before it gives up and returns 3.
     */
    private static final int OPEN_CAEMERA_TIME_OUT = 2500;

    private boolean mIsPreviewing = false;       //是否正在预览
    private boolean mIsOpened = false;           //是否已打开
    private HandlerThread mCameraBackgroundThread;
    private Handler  mCameraBackgroundHandler;   // 定义一个处理后台任务的Handler对象
    private final CameraKitProxy  mCameraKit;
    private ModeProxy mMode;
    private ModeCharacteristicsProxy mModeCharacteristics;
    private CameraPreviewCallBack mPreviewCallBack;
    /**
     * Holds one permit, so at most one open, configure or close runs at a time; whoever acquires
     * it must see that some path releases it.
     */
    private final Semaphore mCameraOpenCloseLock = new Semaphore(1);  // 操作锁
    /**
     * Last zoom accepted by setZoom; setIncreasingZoom adds its step to this value, and stopCamera
     * resets it to 1.
     */
    private int mZoomValue = 1;
    public CameraListener mListener;             // 事件监听
    private volatile String[] mCameraLists;      //系统可用的相机列表
    private MediaRecorder mMediaRecorder;
    private int mSelectedCamera;                 //记录正在使用的相机,可必须是CAMERA_BACK或CAMERA_FRONT
    /**
     * Path of the output file of the most recently prepared recorder; clearInvalidFile deletes
     * that file when the camera is stopped.
     */
    private String mVideoFile = "";              //用来保存录制失败时的无效文件
    private CameraSize mPreviewSize;
    /**
     * Set by setPreviewFps and mapped through convertToHwFps to choose which video sizes
     * configPreview may record at.
     */
    private int mFps;                            //用户设置的fps
    private boolean mIsOpening;                  //正在打开
    private int mSensorOrientation;              //传感器的方向
    private AntiShake mAntiShake;                //防抖
    /**
     * Obtained in onCreated, and null until then; configPreview adds both surfaces and the preview
     * callback to it before configure.
     */
    private ModeConfig.Builder modeConfigBuilder;
    private Surface mPreviewSurface;             //预览Surface
    private Surface mRecorderSurface;            //录制Surface


    // 接收底层Mode的状态回调，onCreated意味着打开camera成功
    private final ModeStateCallback mModeStateCallback = new ModeStateCallback() {

        // openCamera passes mCameraBackgroundHandler with this callback. mMode and the builder are
        // stored before the permit is released, so a startPreview waiting on the lock finds them
        // set.
        @Override
        public void onCreated(Mode mode) {
            QLog.i(TAG, 2, "mModeStateCallback, onCreated");
            mIsOpened = true;
            mIsOpening = false;

            mMode = new ModeProxy(mode);
            modeConfigBuilder = mMode.getModeConfigBuilder();
            unLock();

            if (mListener != null) {
                mListener.onHwCameraEvent(1, 0, "");
            }
        }

        // Releases the permit so later open or stop calls are not blocked; mMode stays null, so a
        // later startPreview reports code 41.
        @Override
        public void onCreateFailed(String cameraId, int mode, int errorCode) {
            QLog.i(TAG, 2, "mModeStateCallback onCreateFailed with errorCode: " + errorCode
                    + " and with cameraId: " + cameraId);
            mIsOpening = false;
            unLock();

            if (mListener != null) {
                mListener.onHwCameraEvent(1, 3, "onError " + errorCode);
            }
        }

        // Anti-shake is applied before preview starts. This ends the configure that startPreview
        // began under the lock, so the permit is returned last.
        @Override
        public void onConfigured(Mode mode) {
            QLog.i(TAG, 2, "mModeStateCallback onConfigured with cameraId: " + mode.getCameraId());
            initAntiShake();
            mMode.startPreview();
            mIsPreviewing = true;

            if (mListener != null) {
                mListener.onHwCameraEvent(3, 0, "");
            }
            unLock();
        }

        // Clears the flag that configPreview set early, so a later startPreview is not skipped.
        @Override
        public void onConfigureFailed(Mode mode, int errorCode) {
            QLog.i(TAG, 2, "mModeStateCallback onConfigureFailed with cameraId: " + mode.getCameraId());
            unLock();
            mIsPreviewing = false;

            if (mListener != null) {
                mListener.onHwCameraEvent(3, 42, "[HwCamera]onConfigureFailed");
            }
        }

        // Only resets the flags; stopCamera itself clears mMode and frees surfaces and the
        // recorder.
        @Override
        public void onReleased(Mode mode) {
            QLog.i(TAG, 2, "mModeStateCallback onModeReleased: ");
            mIsOpened = false;
            mIsOpening = false;
        }

        // Returns the permit so waiting open, preview or stop calls can proceed; the state flags
        // are left as they are.
        @Override
        public void onFatalError(Mode mode, int errorCode) {
            QLog.w(TAG, 2, "mModeStateCallback onFatalError with errorCode: " + errorCode
                    + " and with cameraId: " + mode.getCameraId());
            unLock();
        }
    };

    /**
     * Blocks with no timeout, unlike the timed acquire in openCamera.
     */
    private void lock() throws InterruptedException {
        mCameraOpenCloseLock.acquire();
    }

    private void unLock() {
        mCameraOpenCloseLock.release();
        QLog.i(TAG, 2, "unlock，availablePermits = " + mCameraOpenCloseLock.availablePermits());
    }

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully constructed
     * instance.
     */
    private volatile static HwCameraControl INSTANCE;

    /**
     * 获取一个单例
     */
    public static HwCameraControl getInstance() {
        if (INSTANCE == null) {
            synchronized (HwCameraControl.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HwCameraControl();
                }
            }
        }
        return INSTANCE;
    }

    private HwCameraControl() {
        mCameraKit = CameraKitProxy.getInstance();
        CameraKitHelper.initStoreDir(CameraProxy.getContext());
    }

    /**
     * 开始预览
     *
     * @param surfaceTexture 目前绑定摄像头预览视图的SurfaceTexture
     */
    public void startPreview(final SurfaceTexture surfaceTexture, CameraPreviewCallBack callBack) {
        // configPreview sets mIsPreviewing before configure finishes, so a second call during
        // configuration also returns here.
        if (mIsPreviewing) {
            return;
        }

        try {
            // The permit taken here is released by the early exits below, by the early exits in
            // configPreview, or by onConfigured or onConfigureFailed.
            lock();

            if (mMode == null) {
                if (mListener != null) {
                    mListener.onHwCameraEvent(3, 41, "[HwCamera]error camera, isopend:" + mIsOpened);
                }
                unLock();
                return;
            }

            if (surfaceTexture == null) {
                QLog.e(TAG, 1, "[HwCamera] startPreview params exception!");

                if (mListener != null) {
                    mListener.onHwCameraEvent(3, 40, "[HwCamera]no surface");
                }
                unLock();
                return;
            }

            mPreviewCallBack = callBack;
            configPreview(surfaceTexture);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param cameraId 默认相机有2个, 0表示后置相机, 1表示前置相机
     */
    public int openCamera(final int cameraId, CameraListener listener) {
        // 避免重复打开
        if (!mIsOpened && !mIsOpening) {
            mSelectedCamera = cameraId;
            mIsOpening = true;
            setCameraListener(listener);
            // The thread starts before the checks below, so it keeps running after a failed
            // return; stopCamera stops it when no mode exists and no open is pending.
            startBackgroundThread();

            //低于API21，则无Camera2支持
            if (Build.VERSION.SDK_INT < 21) {
                QLog.i(TAG, 2, "openCamera, system version too low ");
                mIsOpening = false;
                return 3;
            }

            mCameraLists = mCameraKit.getCameraIdList();
            // The converted index must fall inside the system id list; otherwise the open fails
            // with 3.
            int cameraIndex = CameraIdConvert.convertToHwCameraId(mSelectedCamera);
            if (mCameraLists == null || mCameraLists.length <= cameraIndex) {
                QLog.w(TAG, 2, "openCamera, failed");
                mIsOpening = false;
                return 3;
            }

            QLog.i(TAG, 2, "openCamera: hwCameraId=" + mCameraLists[cameraIndex]);

            try {
                //等待操作锁，超时则打开失败
                if (!mCameraOpenCloseLock.tryAcquire(OPEN_CAEMERA_TIME_OUT, TimeUnit.MILLISECONDS)) {
                    QLog.e(TAG, 2, "Time out waiting to lock camera opening.");
                    mIsOpening = false;
                    return 3;
                }

                // The permit stays taken until onCreated, onCreateFailed or onFatalError runs on
                // the background handler.
                mCameraKit.createMode(mCameraLists[cameraIndex], 5, mModeStateCallback, mCameraBackgroundHandler);
            } catch (InterruptedException e) {
                throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
            }

            // The recorder and characteristics are set right after creation is requested, before
            // onCreated has necessarily run, so the size, flash and zoom queries work once this
            // method returns 0.
            mMediaRecorder = new MediaRecorder();
            mModeCharacteristics = mCameraKit.getModeCharacteristics(mCameraLists[cameraIndex], 5);
            mSensorOrientation = mModeCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            QLog.i(TAG, 2, "openCamera...");
            return 0;
        }

        QLog.e(TAG, 1, "[HwCamera]openCamera hasOpened!");
        return 6;
    }

    /**
     * 获得相机支持的预览分辨率
     */
    public List<CameraSize> getPreviewSizes() {
        // Returns an empty list before openCamera has read the characteristics; null entries from
        // CameraKit are skipped.
        if (mModeCharacteristics == null || Build.VERSION.SDK_INT < 21) {
            return new ArrayList<>();
        }

        List<Size> sizes = mModeCharacteristics.getSupportedPreviewSizes(SurfaceTexture.class);
        List<CameraSize> cameraSizes = new ArrayList<>();
        if (sizes != null) {
            for (Size size: sizes) {
                if (size != null) {
                    CameraSize cameraSize = new CameraSize(size.getWidth(), size.getHeight());
                    cameraSizes.add(cameraSize);
                }
            }
        }
        return cameraSizes;
    }

    /**
     * 摄像头传感器的方向
     * @return 传感器方向
     */
    public int getCameraOrientation() {
        return mSensorOrientation;
    }

    /**
     * 关闭相机，释放相机相关资源
     */
    public void stopCamera() {
        QLog.i(TAG, 2, "stopCamera");

        // When no mode was ever created, only a leftover background thread is stopped.
        if (mMode == null) {
            if (!mIsOpening && mCameraBackgroundThread != null) {
                stopBackgroundThread();
            }
            return;
        }

        boolean locked = false;
        try {
            // Waits for any open or configure still holding the permit before releasing the mode.
            // The finally block gives the permit back once it has been taken.
            lock();
            locked = true;
            mMode.release();
            mMode = null;
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            if (locked) {
                unLock();
            }
        }

        // The flags are reset only after the mode is released under the lock, so an open or
        // configure still in progress cannot set them again afterwards.
        mIsOpened = false;
        mIsOpening = false;
        mIsPreviewing = false;
        mZoomValue = 1;
        mPreviewCallBack = null;

        // The recorder is released before its input surface, and the background thread is joined
        // last so that callbacks on it can still run during release.
        releaseMediaRecorder();
        if (mPreviewSurface != null) {
            mPreviewSurface.release();
            mPreviewSurface = null;
        }
        if (mRecorderSurface != null) {
            mRecorderSurface.release();
            mRecorderSurface = null;
        }
        clearInvalidFile();
        stopBackgroundThread();
    }

    // 设置闪光灯，如果为true，使用常亮; 如果为false,关闭闪光灯
    public void turnFlash(boolean isConstOn) {
        // Works only while previewing, and only when the supported list holds at least two entries
        // that are off (1) or constant-on (3).
        if (!mIsPreviewing) {
            QLog.i(TAG, 2, "turnFlash failed, mIsPreviewing = false");
            return;
        }

        if (mMode == null || mModeCharacteristics == null) {
            QLog.i(TAG, 2, "turnFlash failed, param error");
            return;
        }

        int[] modes = mModeCharacteristics.getSupportedFlashMode();
        if (modes == null || modes.length < 2) {
            QLog.i(TAG, 2, "turnFlash failed, mode has no choice");
            return;
        }

        // 统计常亮(3)与关闭(1)两种模式
        int flashCount = 0;
        for(int mode: modes) {
            if (mode == 3 || mode == 1) {
                flashCount++;
            }
        }

        if (flashCount < 2) {
            QLog.i(TAG, 2, "turnFlash failed, support mode count less 2");
            return;
        }

        mMode.setFlashMode(isConstOn ? 3 : 1);
    }

    /**
     * 设置放大倍数
     *
     * @param zoom 取值范围由getSupportedZoom返回的最小值和最大值决定
     */
    public void setZoom(int zoom) {
        // values[0] and values[1] are taken as min and max. A zoom outside them is ignored
        // silently and mZoomValue keeps its old value; with {1.0, 10.0}, a zoom of 12 does
        // nothing.
        if (mModeCharacteristics == null || mMode == null) {
            QLog.i(TAG, 2, "setZoom failed, param error");
            return;
        }

        float[] values = mModeCharacteristics.getSupportedZoom();
        if (values != null && values.length > 1 && values[0] <= zoom && zoom <= values[1]) {
            mZoomValue = zoom;
            mMode.setZoom(zoom);
            QLog.i(TAG, 2, "setZoom zoom = " + zoom);
        }
    }

    /**
     * 返回最大放大系数
     */
    public int getMaxZoom() {
        // The last supported value is cast to int, so a maximum of 10.5 is reported as 10; 0 means
        // unknown.
        if (mModeCharacteristics == null) {
            return 0;
        }

        float[] values = mModeCharacteristics.getSupportedZoom();
        if (values != null && values.length > 0) {
            return (int)values[values.length - 1];
        }

        return 0;
    }

    // 返回正在使用的摄像头的ID
    public int getCameraID() {
        return mSelectedCamera;
    }

    /**
     * Passed to the preview-frame callback; returns an empty string when the id list is missing or
     * too short.
     */
    private String getHwCameraId() {
        int cameraIndex = CameraIdConvert.convertToHwCameraId(mSelectedCamera);
        if (mCameraLists != null && mCameraLists.length > cameraIndex) {
            return mCameraLists[cameraIndex];
        }

        return "";
    }

    // 如果视频文件不为空，说明上一次视频录制错误，清除之
    private void clearInvalidFile() {
        // mVideoFile is cleared only when the file actually existed and a delete was attempted.
        if (!mVideoFile.isEmpty()) {
            File file = new File(mVideoFile);
            if (file.exists()) {
                file.delete();
                mVideoFile = "";
                QLog.i(TAG, 2, "invalid video file deleted!");
            }
        }
    }

    /**
     * 配置预览相关
     *
     * @param surfaceTexture 目前绑定摄像头预览视图的SurfaceTexture
     */
    private void configPreview(final SurfaceTexture surfaceTexture) {
        // Precondition: the caller holds the permit, and each early return here gives it back. The
        // API 23 gate matches MediaCodec.createPersistentInputSurface and
        // MediaRecorder.setInputSurface.
        if (Build.VERSION.SDK_INT < 23) {
            unLock();
            return;
        }

        if (mModeCharacteristics == null) {
            QLog.e(TAG, 2, "configPreview: mModeCharacteristics is null");
            unLock();
            return;
        }

        // With no size set by the caller, 1280x720 is used.
        Size size = mPreviewSize == null ? new Size(DEFAULT_WIDTH, DEFAULT_HEIGHT) : new Size(mPreviewSize.width, mPreviewSize.height);
        QLog.e(TAG, 2, "configPreview: mPreviewSize = " + size);

        // The buffer size is set before the Surface wraps the texture, so the preview frames have
        // the chosen size.
        surfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());

        Surface previewSurface = new Surface(surfaceTexture);
        mPreviewSurface = previewSurface;
        Surface recorderSurface = MediaCodec.createPersistentInputSurface();
        mRecorderSurface = recorderSurface;
        // The record size is picked from the sizes supported at the current fps, close to the
        // preview size; the recorder must be prepared on this surface before the mode is
        // configured with it.
        setUpMediaRecorder(HwResolutionStrategy.selectRecordSize(getSupportedVideoSizes(), size.getWidth(), size.getHeight()), recorderSurface);

        modeConfigBuilder.addPreviewSurface(previewSurface);
        modeConfigBuilder.addVideoSurface(recorderSurface);
        // Runs for each preview result on the background handler and forwards the CameraKit id of
        // the current camera.
        modeConfigBuilder.setStateCallback(new ActionStateCallback() {
            @Override
            public void onPreview(Mode mode, int modeToken, PreviewResult previewResult) {
                if (mPreviewCallBack != null) {
                    mPreviewCallBack.onHwPreviewFrame(getHwCameraId());
                }
            }
        }, mCameraBackgroundHandler);

        // Set before configure returns; onConfigureFailed clears it again, and onConfigured
        // releases the permit.
        mIsPreviewing = true;

        //下发配置
        mMode.configure();
    }

    // 释放MediaRecorder内存
    private void releaseMediaRecorder() {
        // 释放录屏相关的资源
        if (mMediaRecorder != null) {
            // reset can throw if the recorder is already released; release still runs and the
            // field is nulled either way.
            QLog.i(TAG, 2, "Releasing media recorder.");
            try {
                mMediaRecorder.reset();
            } catch (IllegalStateException e) {
                QLog.e(TAG, 2, "media recorder maybe has been released! msg=" + e.getMessage());
            }

            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    // 设置MediaRecorder，用于录制视频
    private void setUpMediaRecorder(Size videoSize, Surface inputSurface) {
        // MediaRecorder requires this order: sources before the output format, then file, size and
        // encoders, and prepare last. Changing the order throws IllegalStateException.
        mMediaRecorder.reset();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // Recorded before prepare, so stopCamera can delete the file even if recording never
        // starts.
        mVideoFile = CameraKitHelper.getVideoName();
        mMediaRecorder.setOutputFile(mVideoFile);
        mMediaRecorder.setVideoEncodingBitRate(VIDEO_ENCODING_BIT_RATE);
        mMediaRecorder.setVideoFrameRate(VIDEO_FRAME_RATE);
        mMediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // The orientation hint combines the sensor orientation from openCamera with the current
        // window rotation.
        int orientation = CameraKitHelper.getWindowRotation(0);
        mMediaRecorder.setOrientationHint(CameraKitHelper.getOrientation(mSensorOrientation, orientation));
        mMediaRecorder.setInputSurface(inputSurface);

        try {
            mMediaRecorder.prepare();
            QLog.i(TAG, 2, "mMediaRecorder prepare done!");
        } catch (IOException e) {
            // Prepare failures are only logged; configuration goes on with an unprepared recorder.
            QLog.e(TAG, 2, "mMediaRecorder prepare ioe exception " + e);
        } catch (IllegalStateException e) {
            QLog.e(TAG, 2, "mMediaRecorder prepare state error");
        }
    }

    /**
     * 获得相机在当前帧率下支持的视频分辨率
     */
    private List<Size> getSupportedVideoSizes() {
        // The map is keyed by frame rate. mFps 0 or 25 maps to key 30; a missing key or null map
        // gives an empty list for the size strategy.
        Map<Integer, List<Size>> availableSize = mModeCharacteristics.getSupportedVideoSizes(MediaRecorder.class);
        if (availableSize == null) {
            return new ArrayList<>(0);
        }

        List<Size> sizes = null;
        int hwFps = convertToHwFps(mFps);

        if (availableSize.containsKey(hwFps)) {
            sizes = availableSize.get(hwFps);
        }

        if (sizes != null) {
            return sizes;
        }

        return new ArrayList<>(0);
    }

    /**
     * 获取帧率
     *
     * @return 摄像头支持的帧率档位
     */
    public List<int[]> getPreviewFps() {
        // Returns a list with one array, or null before openCamera or when CameraKit reports no
        // sizes.
        if (mModeCharacteristics == null) {
            return null;
        }

        if (Build.VERSION.SDK_INT < 21) {
            return null;
        }

        Map<Integer, List<Size>> availableSize = mModeCharacteristics.getSupportedVideoSizes(MediaRecorder.class);
        if (availableSize == null) {
            return null;
        }

        List<int[]> ranges = new ArrayList<>();
        int[] range;

        // With more than two fps keys, the array holds every key in map iteration order, e.g. [30,
        // 60, 120].
        if (availableSize.size() > 2) {
            range = new int[availableSize.size()];
            int index = 0;
            for (Integer fps : availableSize.keySet()) {
                range[index++] = fps;
            }
        } else {
            //档位不超过2个时取第一个档位
            range = new int[2];
            for (Integer fps: availableSize.keySet()) {
                range[0] = fps;
                range[1] = fps;
                break;
            }
        }

        ranges.add(range);

        return ranges;
    }

    /**
     * Creates a new thread on each call; the handler is bound to its looper and given to
     * createMode and the preview callback.
     */
    private void startBackgroundThread() {
        mCameraBackgroundThread = new HandlerThread("HwCamera_Background_Thread");
        mCameraBackgroundThread.start();
        mCameraBackgroundHandler = new Handler(mCameraBackgroundThread.getLooper());
    }

    /**
     * quitSafely needs API 18, so below that the thread is left running. The fields are cleared
     * only if join completes.
     */
    private void stopBackgroundThread() {
        if (Build.VERSION.SDK_INT < 18) {
            return;
        }

        // 安全的结束线程
        mCameraBackgroundThread.quitSafely();
        try {
            mCameraBackgroundThread.join();
            mCameraBackgroundThread = null;
            mCameraBackgroundHandler = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCameraListener(CameraListener listener) {
        mListener = listener;
    }

    public CameraSize getPreviewSize() {
        return mPreviewSize;
    }

    public void closeCamera() {
        stopCamera();
    }

    /**
     * 设置是否开灯,true 开灯，false 关灯
     */
    public void setFlashOn(boolean flashOn) {
        turnFlash(flashOn);
    }

    public void setFocusDefaultMode() {
        //当前SDK不支持
        QLog.i(TAG, 2, "setFocusDefaultMode, not support");
    }

    public void setFocusRecordMode() {
        //当前SDK不支持
        QLog.i(TAG, 2, "setFocusRecordMode, not support");
    }

    /** 停止录像 */
    public void stopRecordVideo() {
        //当前SDK不支持
        QLog.i(TAG, 2, "stopRecordVideo, not support");
    }

    /**
     * 设置焦点参数并对焦
     *
     * @param params 对焦区域参数
     */
    public void autoFocus(FocusOperator.CameraFocusParams params) {
        // Focus is set only while previewing and only when the supported auto-focus list contains
        // mode 2, which is also the mode passed to setFocus.
        if (!mIsPreviewing) {
            QLog.i(TAG, 2, "requestCameraFocus, mIsPreviewing = false");
            return;
        }

        if (mMode == null || mModeCharacteristics == null) {
            QLog.i(TAG, 2, "requestCameraFocus, param error");
            return;
        }

        int[] modes = mModeCharacteristics.getSupportedAutoFocus();
        if (modes == null || modes.length == 0) {
            return;
        }

        boolean result = false;
        for(int mode: modes) {
            if (mode == 2) {
                result  = true;
                break;
            }
        }

        if (!result) {
            return;
        }

        Rect rect = getMeteringRect(params);
        if (rect != null) {
            mMode.setFocus(2, rect);
            QLog.i(TAG, 2, "setFocus, rect = " + rect);
        }
    }

    /**
     * Also writes the sensor orientation into params. The screen axes are swapped: ucx comes from
     * y over the height and ucy from x over the width, negated.
     */
    public Rect getMeteringRect(FocusOperator.CameraFocusParams params) {
        if (params == null) {
            return null;
        }

        double x = params.x;
        double y = params.y;
        params.mOrientation = mSensorOrientation;
        int screenWidth = params.screenWidth; // 屏幕的宽
        int screenHeigh = params.screenHeigh; // 屏幕的高

        // Tap at x=270, y=960 on 1080x1920: ucx=(1920/1920-1)*1000=0 and
        // ucy=-(540/1080-1)*1000=500, so the rect is (-100, 400, 100, 600).
        double ucx = (y * 2 / screenHeigh - 1) * MAX_FOCUS_VALUE; // 将ui的坐标系转换为camera的坐标系, camera坐标系中心为[0,0]
        double ucy = -(x * 2 / screenWidth - 1) * MAX_FOCUS_VALUE; // 将ui的坐标系转换为camera的坐标系
        // Each edge is clamped to the range separately, so a tap at the bottom edge (ucx=1000)
        // gives left 900 and right 1000, a narrower rect.
        return new Rect(clamp((int)(ucx - 100), MIN_FOCUS_VALUE, MAX_FOCUS_VALUE),
                clamp((int)(ucy - 100), MIN_FOCUS_VALUE, MAX_FOCUS_VALUE),
                clamp((int)(ucx + 100), MIN_FOCUS_VALUE, MAX_FOCUS_VALUE), clamp((int)(ucy + 100), MIN_FOCUS_VALUE, MAX_FOCUS_VALUE));
    }

    /**
     * Limits x to the range min to max; for example 1100 becomes 1000 and -1100 becomes -1000.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        return Math.max(x, min);
    }

    /**
     * 设置放大倍数
     *
     * @param step 增量
     */
    public void setIncreasingZoom(int step) {
        // step may be negative; from zoom 1, step 2 asks for 3, and a result outside the supported
        // range is ignored by setZoom.
        setZoom(step + mZoomValue);
    }

    /** 请求拍照 */
    public void takePicture(CameraHandler.TakePictureData data) {
        //当前接口不支持
        QLog.i(TAG, 2, "takePicture, not support, data = " + data);
    }

    /**
     * 检测是否应该有前置摄像头
     *
     * @return 是否有前置摄像头
     */
    public boolean hasFrontCamera() {
        // Only true after openCamera has filled the id list; it counts ids and does not check
        // which way they face.
        return mCameraLists != null && mCameraLists.length > 1;
    }

    // 是否支持闪光灯
    public boolean supportFlash() {
        // True when any flash mode is listed; turnFlash has stricter requirements.
        if (mModeCharacteristics == null) {
            QLog.i(TAG, 2, "supportFlash, mModeCharacteristics = null");
            return false;
        }

        int[] modes = mModeCharacteristics.getSupportedFlashMode();
        return modes != null && modes.length > 0;
    }

    public Object getCurCameraCharacteristics() {
        return mModeCharacteristics;
    }

    /**
     * Keeps the first value of the strategy's range, and keeps the old value when the range is
     * null or empty. It takes effect only at the next configPreview.
     */
    public void setPreviewFps(int previewFps) {
        int[] fpsRange = CameraFpsStrategy.getFpsRange(previewFps, CameraProxy.CameraType.HwCamera);
        if (fpsRange != null && fpsRange.length > 0) {
            mFps = fpsRange[0];
        }

        QLog.i(TAG, 2, "[HwCamera]setFps: fps = " + previewFps + " mFps = " + mFps);
    }

    /**
     * Read at the next configPreview; an invalid size is logged and the previous value is kept.
     */
    public void setPreviewSize(CameraSize previewSize) {
        if (previewSize != null && previewSize.width > 0 && previewSize.height > 0) {
            mPreviewSize = previewSize;
            if (QLog.isColorLevel()) {
                QLog.i(TAG, 2, "[Camera2]setPreviewSize:" + previewSize.toString());
            }
            return;
        }

        QLog.e(TAG, 1, "[Camera2] setPreviewSize params error!");
    }

    // 该接口无用
    public CameraSize getDetectSize() {
        return null;
    }

    /**
     * Read in onConfigured, so it must be set before preview is configured to take effect.
     */
    public void setAntiShake(AntiShake antiShake) {
        mAntiShake = antiShake;
    }

    private void initAntiShake() {
        if (mMode == null || mModeCharacteristics == null) {
            QLog.i(TAG, 2, "initAntiShake, mode empty");
            return;
        }

        if (Build.VERSION.SDK_INT < 21) {
            QLog.i(TAG, 2, "version too low");
            return;
        }

        // The stabilization flag is sent only when the characteristics report support; otherwise
        // the mode keeps its default.
        if (mModeCharacteristics.supportAntiShake()) {
            boolean antiShakeConfig = getAntiShakeConfig();
            QLog.i(TAG, 2, "initAntiShake switch = " + antiShakeConfig);
            mMode.setParam(RequestKey.HW_VIDEO_STABILIZATION, antiShakeConfig);
        }
    }

    private boolean getAntiShakeConfig() {
        // CameraKit index 0 is treated as the back camera. With no AntiShake set, stabilization is
        // on for the back camera and off for the front.
        boolean isBackCamera = CameraIdConvert.convertToHwCameraId(mSelectedCamera) == 0;
        if (mAntiShake == null) {
            return isBackCamera;
        }

        return isBackCamera ? mAntiShake.isBackOpen() : mAntiShake.isFrontOpen();
    }

    /**
     * The listed rates pass through unchanged and anything else becomes 30, e.g. 25 gives 30 and
     * 60 gives 60.
     */
    private int convertToHwFps(int fps) {
        switch (fps) {
            case 60:
                return 60;
            case 120:
                return 120;
            case 240:
                return 240;
            case 480:
                return 480;
            case 960:
                return 960;
            case 1920:
                return 1920;
            case 7680:
                return 7680;
            default:
                return 30;
        }
    }
}
