/*
 * Stand-in for the QQ camera kit's (com.tencent.qqcamerakit) camera front end, the maker's SDK, on
 * android.hardware.Camera, together with the device's camera stream. Calls run on the caller's
 * thread and report to the registered observers: event 1 open, 2 parameters (args[0] the preview
 * size chosen, sensor-oriented, width >= height), 3 preview started; error code 0 is success. While
 * the preview runs, a frame reaches the SurfaceTexture every 1000 / fps ms, on the looper of the
 * thread that started it, the way the camera's buffer queue signals one.
 */
package com.tencent.qqcamerakit.capture;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.qqcamerakit.common.Observer;
import com.tencent.qqcamerakit.common.QLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraProxy {
    private static final String TAG = "CameraProxy";
    public static final int CAMERA_FRONT = 1;
    public static final int CAMERA_BACK = 2;
    public static final int ERROR_NO_CAMERA = -1;
    public static final int ERROR_CAMERA_FAILED = -2;

    private final Handler notifyHandler;
    private final List<Observer> observers = new CopyOnWriteArrayList<>();
    private Camera camera;
    private int openId = -1;
    private int fps = 30;
    private Handler frameHandler;
    private Runnable frameTask;

    /** Events go to the observers through notifyHandler, or at once on the caller's thread when it is null. */
    public CameraProxy(Context context, Handler notifyHandler) {
        this.notifyHandler = notifyHandler;
    }

    public void registerNotify(Observer observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unRegisterNotify(Observer observer) {
        observers.remove(observer);
    }

    /** Opens the first camera that faces the given way: CAMERA_FRONT or CAMERA_BACK. */
    public void openCamera(int which) {
        int id = findCamera(which == CAMERA_FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        if (id < 0) {
            post(1, ERROR_NO_CAMERA, "no camera facing " + which);
            return;
        }
        try {
            camera = Camera.open(id);
            openId = id;
            post(1, 0, "");
        } catch (RuntimeException e) {
            post(1, ERROR_CAMERA_FAILED, "open camera " + id + " failed: " + e.getMessage());
        }
    }

    /** Takes the supported preview size nearest to the asked one (either orientation) and the frame rate. */
    public void setParams(CameraSize size, int fps) {
        if (camera == null) {
            post(2, ERROR_CAMERA_FAILED, "camera is not open");
            return;
        }
        int wantLong = Math.max(size.width, size.height);
        int wantShort = Math.min(size.width, size.height);
        Camera.Parameters params = camera.getParameters();
        Camera.Size best = null;
        for (Camera.Size s : params.getSupportedPreviewSizes()) {
            if (best == null || distance(s, wantLong, wantShort) < distance(best, wantLong, wantShort)) {
                best = s;
            }
        }
        if (best == null) {
            post(2, ERROR_CAMERA_FAILED, "no preview size");
            return;
        }
        params.setPreviewSize(best.width, best.height);
        params.setPreviewFrameRate(fps);
        camera.setParameters(params);
        this.fps = Math.max(fps, 1);
        post(2, 0, "", new CameraSize(best.width, best.height));
    }

    /** Starts the preview into surfaceTexture; previewCallback, when given, also gets each frame's data. */
    public void startPreview(SurfaceTexture surfaceTexture, Camera.PreviewCallback previewCallback) {
        if (camera == null) {
            post(3, ERROR_CAMERA_FAILED, "camera is not open");
            return;
        }
        try {
            camera.setPreviewTexture(surfaceTexture);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
        } catch (Exception e) {
            post(3, ERROR_CAMERA_FAILED, "start preview failed: " + e.getMessage());
            return;
        }
        post(3, 0, "");
        streamFrames(surfaceTexture);
    }

    public void stopPreview(boolean sync) {
        stopFrames();
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void closeCamera(boolean sync) {
        stopFrames();
        if (camera != null) {
            camera.release();
            camera = null;
            openId = -1;
        }
    }

    /** The preview sizes of the first camera facing the given way (the open one when it does). */
    public List<CameraSize> getSupportPreviewSizeList(boolean front) {
        List<CameraSize> sizes = new ArrayList<>();
        int id = findCamera(front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        if (id < 0) {
            return sizes;
        }
        Camera c = camera != null && id == openId ? camera : Camera.open(id);
        for (Camera.Size s : c.getParameters().getSupportedPreviewSizes()) {
            sizes.add(new CameraSize(s.width, s.height));
        }
        if (c != camera) {
            c.release();
        }
        return sizes;
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    private static int distance(Camera.Size s, int wantLong, int wantShort) {
        return Math.abs(Math.max(s.width, s.height) - wantLong) + Math.abs(Math.min(s.width, s.height) - wantShort);
    }

    private void streamFrames(SurfaceTexture surfaceTexture) {
        stopFrames();
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        frameHandler = new Handler(looper);
        WeakReference<SurfaceTexture> target = new WeakReference<>(surfaceTexture);
        frameTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // The buffer queue's frame signal, which the camera HAL gives through native code.
                    Method post = SurfaceTexture.class.getDeclaredMethod("postEventFromNative", WeakReference.class);
                    post.setAccessible(true);
                    post.invoke(null, target);
                } catch (ReflectiveOperationException e) {
                    QLog.log(Log.ERROR, TAG, "frame signal failed: " + e);
                    return;
                }
                frameHandler.postDelayed(this, 1000L / fps);
            }
        };
        frameHandler.postDelayed(frameTask, 1000L / fps);
    }

    private void stopFrames() {
        if (frameHandler != null) {
            frameHandler.removeCallbacks(frameTask);
            frameHandler = null;
        }
    }

    private void post(int eventId, int errorCode, String errorMsg, Object... args) {
        QLog.log(errorCode == 0 ? Log.DEBUG : Log.ERROR, TAG, "event " + eventId + " code " + errorCode + " " + errorMsg);
        for (Observer observer : observers) {
            if (notifyHandler == null) {
                observer.notify(eventId, errorCode, errorMsg, args);
            } else {
                notifyHandler.post(() -> observer.notify(eventId, errorCode, errorMsg, args));
            }
        }
    }
}
