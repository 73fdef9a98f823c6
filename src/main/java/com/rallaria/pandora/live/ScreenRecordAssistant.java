/*
 * Bridges a game's render loop to the screen recorder. initScreenRecord creates a
 * ScreenRecordManager and registers callbacks, and their results flow back through a wrapping
 * listener to the game, either by a reflected message call or by a native function pointer.
 * startRecorder only marks a start request. The per-frame entry points (RecordOneFame, which picks
 * PostRender_OpenGL or PostRender_Vulkan, and RecordBackBuffer) do lazy EGL setup, perform the
 * deferred start on the render thread and push each kept frame to the encoder by an EGL blit, by
 * glReadPixels or by PixelCopy on a dedicated looper thread. The shared static state is guarded by
 * mSync, and ResetLiveResouce clears it so that the next session initialises again; the other
 * methods store options in UserSettings or forward to gallery, permission and codec helpers.
 */
package com.rallaria.pandora.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES30;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.rallaria.pandora.live.cache.DefaultSettings;
import com.rallaria.pandora.live.cache.UserSettings;
import com.rallaria.pandora.live.media.gles.EglCore;
import com.rallaria.pandora.live.media.gles.GlUtil;
import com.rallaria.pandora.live.media.gles.WindowSurface;
import com.rallaria.pandora.live.media.record.MediaScreenEncoder;
import com.rallaria.pandora.live.media.record.MediaVideoEncoderBase;
import com.rallaria.pandora.live.media.record.ScreenRecordManager;
import com.rallaria.pandora.live.sdk.VideoCutAudioInfo;
import com.rallaria.pandora.live.ui.SrpUIController;
import com.rallaria.pandora.live.util.GalleryUtils;
import com.rallaria.pandora.live.util.PermissionUtil;
import com.rallaria.pandora.live.util.RecordControllerActivity;
import com.rallaria.pandora.live.util.SRCommon;
import com.rallaria.pandora.live.util.Utility;
import com.rallaria.pandora.live.util.log.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Queue;

import org.json.JSONObject;

/**
 * Every member shown is static, so the process has one recording session at a time. Fields touched
 * from the caller's thread, the game's render thread and the copy thread are changed inside
 * synchronized (mSync) blocks. Java monitors are reentrant, so nested locked calls do not block
 * themselves, such as PostRender_OpenGL calling InitLiveDestResource or PostRender_Vulkan calling
 * startRecorderInternal.
 */
public final class ScreenRecordAssistant {
    private static final String TAG = "PSR ScreenRecordAssistant";

    /**
     * Stays null until initScreenRecord runs. Some methods check it before use. Others, such as
     * setScreenRecordListener's result path and the frame methods, expect init to have run
     * already.
     */
    public static IRecorderProtocol mScreenRecordMgr = null;
    /**
     * Target object name and method name handed to the reflected UnitySendMessage call when the
     * listener was registered with INVALID_FUNCTION_POINTER.
     */
    private static final String UNITY_MESSAGE_RECEIVER = "PLiveMessageReceiver";
    private static final String UNITY_MESSAGE_RECEIVER_METHOD = "onRecordResult";

    /**
     * Set only by initScreenRecord. Many public methods return early with false, -1, -17 or ""
     * while it is null.
     */
    private static Activity mMainActivity = null;
    /**
     * The wrapping listener built by setScreenRecordListener. initScreenRecord resets it to null,
     * and several methods call it without a null check, so a listener must be registered after
     * init and before those calls.
     */
    private static OnRecordListener mSRListener = null;
    /**
     * Turns live status reports from the manager into event 6 results on mSRListener.
     */
    public static OnLiveStatus mLiveStausListener = null;
    public static OnObjCallback mObjListener = null;
    private static final String ANDROID_PERMISSION_PREFIX = "android.permission.";
    /**
     * Device fields cached on the first getDeviceInfo call. null and 0 mean "not read yet".
     */
    private static String mModelName = null;
    private static int mSDKInt = 0;
    private static String mManufacture = null;
    private static String mBrand = null;


    /**
     * Current record type
     */
    private static int mCurType = 6;

    /**
     * EGL core that the encoder's WindowSurface is built on. It is created during resource init
     * and released by ResetLiveResouce.
     */
    private static EglCore mEglCore = null;
    /**
     * The display, config, context and "original" surfaces describe where the game (or the virtual
     * GL context on the Vulkan path) draws. The "dest" surfaces are the ones bound after the
     * encoder surface is made current.
     */
    private static EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
    private static EGLConfig mEGLConfig = null;
    private static EGLContext mOrginalContext = EGL14.EGL_NO_CONTEXT;
    private static EGLSurface mOriginalEGLDrawSurface = EGL14.EGL_NO_SURFACE;
    private static EGLSurface mOriginalEGLReadSurface = EGL14.EGL_NO_SURFACE;
    private static EGLSurface mDestEGLDrawSurface = EGL14.EGL_NO_SURFACE;
    private static EGLSurface mDestEGLReadSurface = EGL14.EGL_NO_SURFACE;

    /**
     * Wraps mSurface. It is created lazily on the first kept frame and released on reset before
     * mEglCore.
     */
    private static WindowSurface mEncoderSurface = null;
    /**
     * The encoder's input surface, delivered through the CMD_CB_CREATE_ENCODER_SURFACE callback.
     * Every frame method returns early while it is null.
     */
    private static Surface mSurface = null;
    /**
     * Sizes in pixels. 0 means "not queried yet", and the init methods fill them once per session.
     */
    private static int mOrinalDrawWidth = 0;
    private static int mOringalDrawHeight = 0;
    private static int mDestDrawWidth = 0;
    private static int mDestDrawHeight = 0;

    /**
     * Lock for all session state shared between threads.
     */
    private static final Object mSync = new Object();
    /**
     * 0 tells isNeedToDropFrame to reload the frame rate and keep the next frame. ResetLiveResouce
     * sets it back to 0.
     */
    private static long mLastFrameTime = 0;
    /**
     * Target frame rate after the 1.15 margin, and the minimum gap in nanoseconds between kept
     * frames. Both are recomputed by isNeedToDropFrame.
     */
    private static int mFramerate = 30;
    private static int mFrameInterval = 30000000;
    private static String mLiveURL = null;
    private static boolean isResume = false;
    /**
     * Function pointer value that selects the reflected message path instead of the native
     * callback.
     */
    private static final long INVALID_FUNCTION_POINTER = -1;

    /**
     * Set by startRecorder on the caller's thread and consumed by the next frame call on the
     * render thread, which owns the EGL state the start needs.
     */
    private static volatile boolean mNeedStartInternal = false;
    /**
     * Becomes true when event 1 with error 1002 arrives. stopRecorder refuses to stop until then
     * and clears it on success.
     */
    private static volatile boolean mIsCanStop = false;

    /**
     * Moves from STOPPED to STARTING in startRecorder, to START_ALL in InitLiveDestResource, to
     * STOPPING in ResetLiveResouce, and back to STOPPED when an event 2 result arrives. The frame
     * methods do nothing in STOPPED or STOPPING.
     */
    private static volatile int mCurrentLiveStatus = ScreenRecordAssistant.LIVE_STATUS_STOPPED;
    /**
     * When true, start and stop go through RecordControllerActivity instead of calling the manager
     * directly.
     */
    private static boolean mEnableActivityLayer = false;

    public static final int LIVE_STATUS_STARTING = 1;
    public static final int LIVE_STATUS_STARTED = 2;
    public static final int LIVE_STATUS_START_ALL = 3;
    public static final int LIVE_STATUS_STOPPING = 4;
    public static final int LIVE_STATUS_STOPPED = 5;

    /**
     * Caches the result so InitLiveResource does its work once per session; a 0 stays until reset,
     * so a failed init is not retried every frame.
     */
    private static volatile int mInitLiveResStatus = -1;   // -1: not init, 0:fail 1:ok
    /**
     * Set by SetRenderType; it chooses PostRender_Vulkan over PostRender_OpenGL and makes
     * startRecorder require API 24.
     */
    private static boolean mIsVulkan = false;
    /**
     * Vulkan path state: the view surface PixelCopy reads, the looper thread with its handler, and
     * a pool of bitmaps of the video size.
     */
    private static Surface mCopySurface = null;
    private static Thread mCopyThread = null;
    private static Handler mCopyHandler = null;
    private static Queue <Bitmap> mBitmapCache = null;
    /**
     * Pool size used when the bitmap pool is next created; SetVulkanTexCacheCount limits it to 0
     * through 20.
     */
    private static int VULKAN_BITMAP_CACHE_COUNT = 2;
    private static int bmpSaveCount = 0;

    /**
     * Attributes of the EGL config the captured frames come from. getImageFormat and the samples
     * check in PostRender_OpenGL depend on it, and null means not read yet for this session.
     */
    public static SurfaceConfigInfo defaultSurfaceCfg = null;

    /**
     * Delivers a result to native code through the function pointer given to
     * setScreenRecordListener(long).
     */
    static native void nativeOnRecordResult(int eventID, int errorCode, String errMsg, long pfEventCB);

    /**
     * True only when the last onActivityResult carried RESULT_OK.
     */
    private static boolean mIsActivityResultReady = false;

    /**
     * Must run before the other calls; it replaces the activity, both internal callbacks and the
     * manager, so calling it again starts over with a fresh manager and no result listener.
     */
    public static void initScreenRecord(Activity gameActivity) {
        Objects.requireNonNull(gameActivity, "gameActivity must not be NULL");

        // Clears any listener from an earlier init; setScreenRecordListener has to be called again
        // after this method.
        mSRListener = null;
        mMainActivity = gameActivity;
        SRCommon.setGameActivity(gameActivity);

        // Only the encoder surface key is handled; other keys are ignored. The surface is stored
        // under mSync because the render thread reads mSurface inside its own locked frame calls.
        mObjListener = new OnObjCallback() {

            @Override
            public void onObjFinished(String key, Object value) {
                if (key.equalsIgnoreCase("CMD_CB_CREATE_ENCODER_SURFACE")) {
                    synchronized (mSync) {
                        mSurface = (Surface) value;
                    }
                    LogUtil.e(TAG, "encoderSurface = " + mSurface);
                }
            }

        };

        mLiveStausListener = new OnLiveStatus() {
            @Override
            public void onLiveResult(int type, int resultCode, String reason) {
                // Maps live status types to event 6 results. Type 2 gives 1012 "NeedDegade" when
                // the current quality is above 1, otherwise 1010 "EncoderError". Type 3 gives
                // 1013, type 6 gives 1014, and other types are only logged. For example, type 2 at
                // quality 3 reports (6, 1012, "NeedDegade").
                if (2 == type) {
                    if (mScreenRecordMgr.getCurrentQuality() > 1) {
                        mSRListener.onRecordResult(6, 1012, "NeedDegade");
                    } else {
                        mSRListener.onRecordResult(6, 1010, "EncoderError");
                    }
                } else if (3 == type) {
                    mSRListener.onRecordResult(6, 1013, "NetworkBroken");
                } else if (6 == type) {
                    mSRListener.onRecordResult(6, 1014, "NetworkConnected");
                }
                LogUtil.e(TAG, "onLiveResult eventID= " + type + "errorCode= " + resultCode);
            }
        };

        LogUtil.d(TAG, "init screen record with v1.1.1_4a36de1" );
        // The callbacks are attached right after the manager is built, and the same manager is
        // shared with the UI controller.
        mScreenRecordMgr = new ScreenRecordManager(gameActivity);
        mScreenRecordMgr.setObjCallback(mObjListener);
        mScreenRecordMgr.setLiveStatusCallback(mLiveStausListener);

        SrpUIController.getInstance().SetRecordManager(mScreenRecordMgr);
    }

    /**
     * Routes results by pointer value. With -1 each result becomes
     * {"eventID","errorCode","extraInfo"} JSON and is sent through the Unity player's
     * UnitySendMessage to PLiveMessageReceiver.onRecordResult. Any other value is passed to
     * nativeOnRecordResult. Any exception is logged and that result is dropped.
     */
    public static void setScreenRecordListener(final long functionPointer) {
        setScreenRecordListener(new OnRecordListener() {
            @Override
            public void onRecordResult(int eventID, int errorCode, String extraInfo) {
                try {
                    if (functionPointer == INVALID_FUNCTION_POINTER) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("eventID", eventID);
                        jsonObject.put("errorCode", errorCode);
                        jsonObject.put("extraInfo", extraInfo);

                        // A true return from the filter consumes the message, and it is not
                        // forwarded.
                        if (UnitySendMessageFilter.dealMsgWithSignal(jsonObject.toString())) {
                            return;
                        }

                        // The player class is looked up by name at call time, so this path needs
                        // no compile-time dependency on it; if the class is absent, the exception
                        // is logged.
                        Class<?> unityCls = Class.forName("com.unity3d.player.UnityPlayer");
                        Method methodSend = unityCls.getMethod("UnitySendMessage", String.class,
                            String.class, String.class);
                        methodSend.invoke(null, UNITY_MESSAGE_RECEIVER, UNITY_MESSAGE_RECEIVER_METHOD,
                            jsonObject.toString());
                    } else {
                        nativeOnRecordResult(eventID, errorCode, extraInfo, functionPointer);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Forwards each result by reflection to a static pxPostMessage(int, int, String) on a class
     * looked up by name, with the same arguments; lookup or call failures are only logged.
     */
    public static void setScreenRecordListenerForPixUI() {
        setScreenRecordListener(new OnRecordListener() {
            @Override
            public void onRecordResult(int eventID, int errorCode, String extraInfo) {
                try {
                    Class<?> nativeCls = Class.forName("com.pixui.PxNative");
                    Method methodPost = nativeCls.getMethod("pxPostMessage", new Class[] {int.class,
                        int.class, String.class});
                    methodPost.invoke(null, eventID, errorCode, extraInfo);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }


    /**
     * Returns without installing anything when no manager exists, so this must follow
     * initScreenRecord. The wrapper logs each result, updates RecorderTypeMgr, adjusts session
     * state for events 1 and 2, and then always calls the caller's listener.
     */
    public static void setScreenRecordListener(final OnRecordListener listener) {
        if (mScreenRecordMgr == null) return;
        mSRListener = new OnRecordListener() {
            @Override
            public void onRecordResult(int eventID, int errorCode, String extraInfo) {
                try {
                    LogUtil.d(TAG, "eventID : " + eventID + ", errorCode : " + errorCode + ", extraInfo : " + extraInfo);

                    RecorderTypeMgr.updateRecordStatus(eventID, errorCode);
                    // Event 2 with 1000 sets STOPPED before parsing, and extraInfo must be JSON
                    // with "type" and "dest". If parsing fails, the exception is caught and the
                    // original extraInfo is forwarded, because extraInfo is only replaced on the
                    // last step.
                    if (eventID == 2 &&
                        errorCode == 1000)
                    {
                        synchronized (mSync) {
                            mCurrentLiveStatus = LIVE_STATUS_STOPPED;
                        }

                        JSONObject obj = new JSONObject(extraInfo);
                        int type = obj.getInt("type");
                        String dest = obj.getString("dest");

                        long timeStamp = System.currentTimeMillis();
                        // The forwarded text becomes the video info JSON for dest, with the parsed
                        // type and "rts" set to the wall-clock millis taken just before.
                        VideoInfo videoInfo = mScreenRecordMgr.createOneVideoInfo(new VideoCutAudioInfo(dest));
                        videoInfo.type = type;
                        JSONObject infoObject = videoInfo.toJsonObject();
                        infoObject.put("rts", timeStamp);
                        extraInfo = infoObject.toString();
                    }
                    else if (eventID == 2  && errorCode != 1000)
                    {
                        // Any other event 2 code stops the manager's service if needed and also
                        // marks the session STOPPED, so startRecorder can accept a new start.
                        mScreenRecordMgr.stopServiceIfNeed();

                        synchronized (mSync) {
                            mCurrentLiveStatus = LIVE_STATUS_STOPPED;
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }

                // Sits outside the try, so stop permission is granted even when the event 2
                // handling above threw.
                if (eventID == 1 &&
                    errorCode == 1002)
                {
                    mIsCanStop = true;
                }

                listener.onRecordResult(eventID, errorCode, extraInfo);
            }
        };
        mScreenRecordMgr.setRecordListener(mSRListener);
    }

    /**
     * This function accepts results passed by activity
     * @param requestCode used to verify callback.
     * @param resultCode result code returned by the activity.
     * @param data data returned by the activity.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Records whether the request was approved and passes mObjListener, so that callbacks
        // raised while the manager handles the result reach the same handler that captures the
        // encoder surface.
        float lowQualityScale = 2.0f;
        if (mScreenRecordMgr != null) {
            ScreenRecordAssistant.mIsActivityResultReady = Activity.RESULT_OK == resultCode;
            mScreenRecordMgr.handleActivityResult(requestCode, resultCode, data, mObjListener,
                    1, lowQualityScale);
        }
    }

    public static void onRequestPermissionsResult(int grantCode, String[] grantPermissions, int[] grantResults) {
        PermissionUtil.dispatchPermissionResult(grantCode, grantPermissions, grantResults);
    }


    /**
     * Enable or disable high performance mode.
     *
     * @param enabled true to enable high performance mode
     */
    public static void enableHighPerformance(boolean enabled) {
        // Stored under settings key 100021.
        UserSettings.put(100021, enabled);
    }

    /**
     * Check whether the permission has been granted.
     * @param perStr Permission to be authorized
     * @return 0 permission granted, -17 not granted or not initialized
     */
    public static int checkSDKPermission(String perStr) {
        // Returns -17 before init. Below API 23 there are no runtime permissions, so it reports
        // granted. Otherwise the short name is prefixed, so "RECORD_AUDIO" is checked as
        // "android.permission.RECORD_AUDIO".
        if (mMainActivity == null) return -17;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(ANDROID_PERMISSION_PREFIX);
        sb.append(perStr);
        return PermissionUtil.hasPermission(mMainActivity, sb.toString()) ? 0 : -17;
    }

    /**
     * Request permission
     * @param eventID ID Event ID used to determine the event that triggered authorization.
     * @param perStr Permission to be authorized.
     */
    public static void requestSDKPermission(final int eventID, final String perStr) {
        // JSONObject.quote escapes the name, and %s is filled with true or false later. For
        // example, "CAMERA" denied gives {"permission" :"CAMERA", "isGrant": false } with error
        // code -17.
        final String jsonStr = "{\"permission\" :"+JSONObject.quote(perStr)+", \"isGrant\": %s }";

        if (mMainActivity == null) {
            return;
        }

        // Below API 23 the permission counts as granted and the result is reported at once with
        // code 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mSRListener.onRecordResult(eventID, 0, String.format(jsonStr, true));
        } else {
            PermissionUtil.checkSystemPermission(mMainActivity, new PermissionUtil.OnCheckPermissionListener() {
                @Override
                public void onResult(String perName, boolean isGrant) {
                    mSRListener.onRecordResult(eventID, isGrant ? 0 : -17, String.format(jsonStr, isGrant));
                }
            }, ANDROID_PERMISSION_PREFIX + perStr);
        }
    }

    public static boolean isRecording() {
        return RecorderTypeMgr.isRecording();
    }

    public static boolean isRecorderDialogShow() {
        return SrpUIController.getInstance().isShowed();
    }


    /**
     * Start the recorder.
     * @param dstRTMPUrl Live address to record to.
     * @return Return true if the operation is successful, false if it fails
     */
    public static boolean startRecorder(String dstRTMPUrl) {
        // Only checks preconditions and flags the request; the recorder starts on the next frame
        // call. It returns false before init, on the Vulkan path below API 24 (PixelCopy needs API
        // 24), and in any state other than STOPPED, including STOPPING until the event 2 result
        // arrives.
        if (mMainActivity == null) {
            return false;
        }

        if (mIsVulkan && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LogUtil.d(TAG, "startRecorder failed. PGLive vulkan not support android api < 24 (android 7) !!!");
            return false;
        }

        synchronized (mSync) {
            if (ScreenRecordAssistant.mCurrentLiveStatus != LIVE_STATUS_STOPPED) {
                LogUtil.d(TAG, "cannot startlive status=" + ScreenRecordAssistant.mCurrentLiveStatus);
                return false;
            }
        }
        ScreenRecordAssistant.mCurrentLiveStatus = LIVE_STATUS_STARTING;
        // Read under mSync by PostRender_OpenGL, PostRender_Vulkan and RecordBackBuffer, which
        // call startRecorderInternal with the frame's format and aspect ratio.
        mNeedStartInternal = true;
        // Destination kept for prepareRecordEnv in startRecorderInternal.
        mLiveURL = dstRTMPUrl;
        return true;
    }

    /**
     * Called with mSync held from a frame method. The flag is cleared first, so each start request
     * starts once. The ratio is width over height: a 2400x1080 surface gives 2400 / 1080 ≈ 2.22.
     */
    public static void startRecorderInternal(int PixelFormat, float ratio) {
        mNeedStartInternal = false;

        RecorderTypeMgr.toggleVideoStart();
        mCurType = 1;

        // With the activity layer enabled, the start goes through RecordControllerActivity with
        // code 1 instead of prepareRecordEnv.
        if(mEnableActivityLayer) {
            RecordControllerActivity.recordHandler(1, mMainActivity);
        } else {
            mScreenRecordMgr.prepareRecordEnv(mCurType, mLiveURL, PixelFormat, ratio);
        }
    }

    /**
     * Refuses to stop until event 1 with 1002 has enabled it, and clears the flag, so a second
     * call returns false. ResetLiveResouce runs under mSync before the stop request, which puts
     * the session in STOPPING and makes the frame methods stop posting frames.
     */
    public static boolean stopRecorder() {
        if (mMainActivity == null) {
            return false;
        }

        synchronized (mSync) {
            if (!mIsCanStop)
            {
                LogUtil.d(TAG, "cannot stoplive status=" + mCurrentLiveStatus);
                return false;
            }
            RecorderTypeMgr.toggleVideoEnd();
            mIsCanStop = false;
            ResetLiveResouce();
        }

        // The activity layer path stops with code 103, otherwise the manager is told to stop
        // directly.
        if(mEnableActivityLayer) {
            RecordControllerActivity.recordHandler(103, mMainActivity);
        } else {
            mScreenRecordMgr.stopRecord();
        }
        return true;
    }

    /**
     * Set the recording quality.
     * @param quality Recording quality.
     */
    public static void setVideoQuality(int quality) {
        // Stored under settings key 100001.
        UserSettings.put(100001, quality);
    }

    /**
     * Enable recording of the in-game audio.
     * @param enable true to record the in-game audio.
     */
    public static void enableInGameAudio(boolean enable) {
        // Stored under settings key 100008.
        UserSettings.put(100008, enable);
    }

    /**
     * Enables or disables the second audio mixing.
     * @param enable Set to "true" to enable the second audio mixing,
     * and set to "false" to close it.
     */
    public static void enableBgmMix(boolean enable) {
        // Stored under settings key 100004.
        UserSettings.put(100004, enable);
    }

    public static void setCaptureSource(int source) {

    }

    public static void onRecorderTrigger(boolean serviceStart) {

    }

    /**
     * Generate a moments video from the given source path.
     * @param srcPath source path of the video
     */
    public static void generateMomentsVideo(String srcPath) {
        // Uses -1 as the event id; clipVideo runs the same call with the caller's event id.
        if (mScreenRecordMgr != null)
            mScreenRecordMgr.generateMomentVideo(-1, srcPath);
    }

    /**
     * Get available external storage space
     * @return Return the available external storage space in megabytes (MB)
     */
    public static int getFreeDiskSpace() {
        // The value in megabytes is cast to int.
        return (int) Utility.Space.getExternalAvailableSpaceInMB();
    }

    /**
     * Delete the video from the album
     * @param eventID event ID reported with the result
     * @param albumPath album path of the video
     * @param uriPath uri of the video
     */
    public static void deleteVideoByAlbum(int eventID, String albumPath, String uriPath) {
        // Does nothing before init. When gallery support is off, it reports success without
        // deleting. Otherwise a -1 from GalleryUtils is reported as error -1 and any other value
        // as 0.
        if(mMainActivity == null) return;

        if (!DefaultSettings.getInstance().getSupportGallery()) {
            mSRListener.onRecordResult(eventID, 0, "deleteVideoByAlbum");
        } else {
            if (GalleryUtils.deleteVideoWithUri(mMainActivity, uriPath) != -1) {
                mSRListener.onRecordResult(eventID, 0, "deleteVideoByAlbum");
            } else {
                mSRListener.onRecordResult(eventID, -1, "deleteVideoByAlbum");
            }
        }
    }

    /**
     * Get the md5 code of the video.
     * @param eventID event ID reported with the result
     * @param filePath path of the video
     */
    public static void getVideoMd5(int eventID, String filePath) {
        if (mScreenRecordMgr != null) {
            // Does nothing before init.
            mScreenRecordMgr.generatePandoraJson(eventID, filePath, false);
        }
    }

    /**
     * Get basic video information.
     * @param eventID event ID reported with the result
     * @param filePath path of the video
     */
    public static void getVideoInfo(int eventID, String filePath) {
        // Does nothing before init.
        if (mScreenRecordMgr != null) {
            mScreenRecordMgr.generateVideoInfoJson(eventID, filePath);
        }
    }

    public static void setAlbumName(String albumName) {

    }

    /**
     * This interface returns information for checking the compatibility status of the device.
     */
    public static String getDeviceInfo() {
        // Build values are cached on the first call. If a put throws, the error is logged and the
        // JSON built so far is returned, which can be "{}".
        JSONObject obj = new JSONObject();
        try {
            if(mModelName == null) mModelName = Build.MODEL;
            if(mSDKInt == 0) mSDKInt =  Build.VERSION.SDK_INT;
            if(mManufacture == null) mManufacture = Build.MANUFACTURER;
            if(mBrand == null) mBrand = Build.BRAND;

            obj.put("SystemVersion", mSDKInt);
            obj.put("DeviceType", mModelName);
            obj.put("Manufacturer", mManufacture);
            obj.put("Brand", mBrand);
            obj.put("SdkVersion", "1.1.1_4a36de1");

        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return obj.toString();
    }

    /**
     * Send the insufficient memory space signal, present the insufficient space prompt box.
     */
    public static void notifySpaceNotEnough() {
        if (mMainActivity == null) {
            LogUtil.e(TAG, "please invoke init first");
            return;
        }

        // Reads the warning text from resources and shows it in the record dialog with level 3;
        // does nothing before init.
        String msg = mMainActivity.getResources().getString(R.string.live_space_not_enough_tips);
        SrpUIController.getInstance().updateRecordDialogWarn(msg, 3);
    }

    /**
     * Transfer the File Descriptor of Uri being specified.
     * @param uriPath: Uri file path.
     * @return Return file descriptor
     */
    public static int getFdFromUri(String uriPath) {
        // Returns -1 before init, otherwise the descriptor from GalleryUtils.
        if (null == mMainActivity) {
            LogUtil.e(TAG, "please initial first");
            return -1;
        }

        return GalleryUtils.accessVideoFromUri(mMainActivity, uriPath);
    }

    /**
     * Get the file path mapped by the given uri.
     * @param fdPath uri of the file
     * @return Return the file path
     */
    public static String getFilePathFromUri(String fdPath) {
        // Returns an empty string before init.
        if (null == mMainActivity) {
            LogUtil.e(TAG, "please initial first");
            return "";
        }

        return GalleryUtils.getFilePathByUri(mMainActivity, fdPath);
    }

    /**
     * Set the video orientation
     * @param direction video orientation
     */
    public static void setVideoOrientation(int direction) {
        // The orientation cannot be changed while recording
        if (isRecording()) return;

        // Stored under settings key 100022.
        UserSettings.put(100022, direction);
    }

    public static void videoMerge(final int eventID, final String filePath, final String video, final String image) {
        if (mMainActivity == null) return;

        // Does nothing before init; otherwise the merge is posted to the UI thread, so this call
        // returns before it runs and the manager must exist by then.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mScreenRecordMgr.videoMergeInner(eventID, filePath, video, image);
            }
        });
    }

    public static void enableActivityLayer(boolean enable) {
        // The value is stored under key 100023, and the field read by startRecorderInternal and
        // stopRecorder is set too.
        UserSettings.put(100023, (enable));
        mEnableActivityLayer = enable;
    }

    public static void clipVideo(int eventID, String filePath) {
        if (mScreenRecordMgr != null)
            mScreenRecordMgr.generateMomentVideo(eventID, filePath);
    }

    public static void enableCodecHighProfile(boolean enable) {
        LogUtil.d(TAG, "enableCodecHighProfile " + enable);
        UserSettings.put(100024, enable);
    }

    /**
     * Accepts 10 through 4096 inclusive and ignores other values with a log. The key is mode plus
     * 101100, so mode 2 with quality 720 stores 720 under 101102.
     */
    public static void setVideoQuality(int mode, int quality) {
        if(quality > 4096 || quality < 10) {
            LogUtil.e(TAG, "quality is must less than 4096 or more than 10");
            return;
        }
        LogUtil.d(TAG, "setVideoQuality type:" + mode + ",quality:" + quality);
        UserSettings.put(mode + 101100, quality);
    }

    /**
     * Accepts 1,000,000 through 20,000,000 inclusive. For example, 5,000,000 is stored unchanged
     * under keys 101201, 101202 and 101203.
     */
    public static void setVideoBitrate(int mode, int quality) {
        if(quality > 20000000 || quality < 1000000) {
            LogUtil.e(TAG, "bitrate is must less than 20000000 or more than 1000000");
            return;
        }
        LogUtil.d(TAG, "setVideoBitrate type:" + mode + ",quality:" + quality);
        UserSettings.put(101201, quality);
        UserSettings.put(101202, quality);
        UserSettings.put(101203, quality);
    }

    /**
     * Accepts 20 through 60 inclusive. The value is read by isNeedToDropFrame only when it
     * restarts after a reset, so a change during a session applies to the next one.
     */
    public static void setFrameRate(int frameRate) {
        if(frameRate > 60 || frameRate < 20) {
            LogUtil.e(TAG, "bitrate is must less than 120 or more than 20");
            return;
        }
        LogUtil.d(TAG, "setFrameRate frameRate:" + frameRate);
        UserSettings.put(100025, frameRate);
    }

    public static void enableMediaPermissionCache(boolean enable) {
        LogUtil.d(TAG, "enableMediaPermissionCache " + enable);
        // Stored under settings key 100026.
        UserSettings.put(100026, enable);
    }

    public static void setAutoDetectedTimestamp(int maxTimeSeconds, int firstFT, int secondFT, int thirdFT) {
        if (firstFT >= secondFT || secondFT >= thirdFT || thirdFT > maxTimeSeconds) {
            LogUtil.e(TAG, "no meet the requirement : duration >= thirdFT > secondFT > firstFT");
        }
    }

    /**
     *
     * @see  android.opengl.EGL14#eglGetCurrentContext()
     */
    public static void setShareRenderContext(){
        LogUtil.d(TAG, "setShareRenderContext :"+EGL14.eglGetCurrentContext()+", "+Thread.currentThread().toString());

    }

    public static void updateTexture(long srcTextureId, long model, long extra) {

    }

    public static void updateTexture(long srcTextureId, long model, ITextureReleasable releasable) {
    }

    /**
     * EGL config attributes read once per session by the init methods. Fields stay 0 when an
     * attribute query fails partway, because the callers catch the exception.
     */
    public static class SurfaceConfigInfo{
        public int redSize;
        public int greenSize;
        public int blueSize;
        public int alphaSize;
        public int depthSize;
        public int stencilSize;
        /**
         * A nonzero value here makes PostRender_OpenGL read pixels instead of blitting to the
         * encoder surface.
         */
        public int samples; // MSAA
        public int sampleBuffers; // MSAA
        public int renderableType;
        public int surfaceType;

        public void logToConsole(){
            LogUtil.i(TAG,  String.format("SurfaceConfigInfo EGL_RED_SIZE=%d",redSize));
            LogUtil.i(TAG,  String.format("SurfaceConfigInfo EGL_GREEN_SIZE=%d",greenSize));
            LogUtil.i(TAG,  String.format("SurfaceConfigInfo EGL_BLUE_SIZE=%d",blueSize));
            LogUtil.i(TAG,  String.format("SurfaceConfigInfo EGL_ALPHA_SIZE=%d",alphaSize));
            LogUtil.i(TAG,  String.format("SurfaceConfigInfo EGL_DEPTH_SIZE=%d",depthSize));
            LogUtil.i(TAG,  String.format("SurfaceConfigInfo EGL_STENCIL_SIZE=%d",stencilSize));
            LogUtil.i(TAG,  String.format("SurfaceConfigInfo EGL_SAMPLES=%d",samples));
            LogUtil.i(TAG,  String.format("SurfaceConfigInfo EGL_SAMPLE_BUFFERS=%d",sampleBuffers));
            LogUtil.i(TAG,  String.format("SurfaceConfigInfo EGL_RENDERABLE_TYPE=%d",renderableType));
            LogUtil.i(TAG,  String.format("SurfaceConfigInfo EGL_SURFACE_TYPE=%d",surfaceType));
        }

        /**
         * Needs an exact match of all four channel sizes. 8/8/8/8 gives RGBA_8888, 8/8/8/0 gives
         * RGBX_8888, 10/10/10/2 gives RGBA_1010102, 16/16/16/16 gives RGBA_F16, and anything else,
         * such as 5/6/5/0, falls back to RGBX_8888.
         */
        public int getImageFormat(){
            if (8 == redSize && 8 == greenSize && 8 == blueSize && 8 == alphaSize) {
                LogUtil.i(TAG,  String.format("get image format PixelFormat.RGBA_8888"));
                return PixelFormat.RGBA_8888;
            } else if (8 == redSize && 8 == greenSize && 8 == blueSize && 0 == alphaSize) {
                LogUtil.i(TAG,  String.format("get image format PixelFormat.RGBX_8888"));
                return PixelFormat.RGBX_8888;
            } else if (10 == redSize && 10 == greenSize && 10 == blueSize && 2 == alphaSize) {
                LogUtil.i(TAG,  String.format("get image format PixelFormat.RGBA_1010102"));
                return PixelFormat.RGBA_1010102;
            } else if (16 == redSize && 16 == greenSize && 16 == blueSize && 16 == alphaSize) {
                LogUtil.i(TAG,  String.format("get image format PixelFormat.RGBA_F16"));
                return PixelFormat.RGBA_F16;
            }

            return PixelFormat.RGBX_8888;
        }

        /**
         * Both 8-bit formats, and the fallback, map to GL_RGBA.
         */
        public int getGLFormat(){
            final int pixel_format=getImageFormat();
            switch (pixel_format){
                case PixelFormat.RGBA_8888:
                case PixelFormat.RGBX_8888:
                    return GLES30.GL_RGBA;
                case PixelFormat.RGBA_1010102:
                    return GLES30.GL_RGB10_A2;
                case PixelFormat.RGBA_F16:
                    return GLES30.GL_RGBA16F;
            }
            return GLES30.GL_RGBA;
        }
    }

    /**
     * Logging helper that expects mEGLDisplay to be initialised and at least one config to be
     * reported. It sizes a second array from the count returned by the first query, stores the
     * first config in mEGLConfig and logs each attribute of that config with the query result.
     */
    private static void EnumFirstEGLConfigAttribs(){
        final int[] retnum_config = new int[1];
        final EGLConfig[] TemporaryConfigs = new EGLConfig[1];
        if ( !EGL14.eglGetConfigs(mEGLDisplay, TemporaryConfigs, 0, TemporaryConfigs.length, retnum_config, 0 ))
        {
            LogUtil.e(TAG, "unable to get EGLConfig");
        }
        else
        {
            LogUtil.e(TAG, "get EGLConfig=" + TemporaryConfigs[0] + " numconfigs=" + retnum_config[0]);
        }
        final EGLConfig[] allConfigs = new EGLConfig[retnum_config[0]];
        EGL14.eglGetConfigs(mEGLDisplay, allConfigs, 0, allConfigs.length, retnum_config, 0 );
        mEGLConfig = allConfigs[0];

        final int[] value = new int[1];
        boolean bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_ALPHA_SIZE, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_ALPHA_SIZE " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_ALPHA_MASK_SIZE, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_ALPHA_MASK_SIZE " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_BIND_TO_TEXTURE_RGB, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_BIND_TO_TEXTURE_RGB " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_BIND_TO_TEXTURE_RGBA, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_BIND_TO_TEXTURE_RGBA " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_BLUE_SIZE, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_BLUE_SIZE " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_BUFFER_SIZE, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_BUFFER_SIZE " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_COLOR_BUFFER_TYPE, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_COLOR_BUFFER_TYPE " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_CONFIG_CAVEAT, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_CONFIG_CAVEAT " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_CONFIG_ID, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_CONFIG_ID " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_CONFORMANT, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_CONFORMANT " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_DEPTH_SIZE, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_DEPTH_SIZE " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_BIND_TO_TEXTURE_RGBA, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_BIND_TO_TEXTURE_RGBA " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_LEVEL, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_LEVEL " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_LUMINANCE_SIZE, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_LUMINANCE_SIZE " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_MAX_PBUFFER_WIDTH, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_MAX_PBUFFER_WIDTH " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_MAX_PBUFFER_HEIGHT, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_MAX_PBUFFER_HEIGHT " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_MAX_PBUFFER_PIXELS, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_MAX_PBUFFER_PIXELS " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_MAX_SWAP_INTERVAL, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_MAX_SWAP_INTERVAL " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_MIN_SWAP_INTERVAL, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_MIN_SWAP_INTERVAL " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_NATIVE_RENDERABLE, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_NATIVE_RENDERABLE " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_NATIVE_VISUAL_ID, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_NATIVE_VISUAL_ID " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_NATIVE_VISUAL_TYPE, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_NATIVE_VISUAL_TYPE " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_RED_SIZE, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_RED_SIZE " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_RENDERABLE_TYPE, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_RENDERABLE_TYPE " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_SAMPLE_BUFFERS, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_SAMPLE_BUFFERS " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_SAMPLES, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_SAMPLES " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_STENCIL_SIZE, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_STENCIL_SIZE " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_SURFACE_TYPE, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_SURFACE_TYPE " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_TRANSPARENT_TYPE, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_TRANSPARENT_TYPE " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_TRANSPARENT_RED_VALUE, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_TRANSPARENT_RED_VALUE " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_TRANSPARENT_GREEN_VALUE, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_TRANSPARENT_GREEN_VALUE " + value[0]);

        bres = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[0], EGL14.EGL_TRANSPARENT_BLUE_VALUE, value, 0);
        LogUtil.e(TAG, "eglGetConfigAttrib result=" + bres + " EGL_TRANSPARENT_BLUE_VALUE " + value[0]);

    }
    /**
     * Same two-step config query as above, and it also stores the first config in mEGLConfig; it
     * then logs surface, renderable, colour, buffer, depth and stencil attributes of each returned
     * config.
     */
    private static void EnumEGLConfig(){
        final int[] retnum_config = new int[1];
        final EGLConfig[] TemporaryConfigs = new EGLConfig[1];
        if ( !EGL14.eglGetConfigs(mEGLDisplay, TemporaryConfigs, 0, TemporaryConfigs.length, retnum_config, 0 ))
        {
            LogUtil.e(TAG, "unable to get EGLConfig");
        }
        else
        {
            LogUtil.e(TAG, "get EGLConfig=" + TemporaryConfigs[0] + " numconfigs=" + retnum_config[0]);
        }
        final EGLConfig[] allConfigs = new EGLConfig[retnum_config[0]];
        EGL14.eglGetConfigs(mEGLDisplay, allConfigs, 0, allConfigs.length, retnum_config, 0 );
        mEGLConfig = allConfigs[0];
        for (int i=0;i<retnum_config[0];i++)
        {
            int[] surfaceType = new int[1];
            int[] renderableType = new int[1];
            int [] red = new int[1];
            int [] green = new int[1];
            int [] blue = new int[1];
            int [] alpha = new int[1];
            int [] bufferSize = new int[1];
            int [] depth = new int[1];
            int [] stencil = new int[1];
            boolean result = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[i], EGL14.EGL_SURFACE_TYPE, surfaceType, 0);
            LogUtil.e(TAG, "eglGetConfigAttrib result=" + result + " EGL_SURFACE_TYPE "+surfaceType[0]);

            result = EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[i], EGL14.EGL_RENDERABLE_TYPE, renderableType, 0);
            LogUtil.e(TAG, "eglGetConfigAttrib result=" + result + " EGL_RENDERABLE_TYPE "+renderableType[0]);

            EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[i], EGL14.EGL_RED_SIZE, red, 0);
            LogUtil.e(TAG, "eglGetConfigAttrib result=" + result + " EGL_RED_SIZE "+red[0]);

            EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[i], EGL14.EGL_GREEN_SIZE, green, 0);
            LogUtil.e(TAG, "eglGetConfigAttrib result=" + result + " EGL_GREEN_SIZE "+green[0]);

            EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[i], EGL14.EGL_BLUE_SIZE, blue, 0);
            LogUtil.e(TAG, "eglGetConfigAttrib result=" + result + " EGL_BLUE_SIZE "+blue[0]);

            EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[i], EGL14.EGL_ALPHA_SIZE, alpha, 0);
            LogUtil.e(TAG, "eglGetConfigAttrib result=" + result + " EGL_ALPHA_SIZE "+alpha[0]);

            EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[i], EGL14.EGL_BUFFER_SIZE, bufferSize, 0);
            LogUtil.e(TAG, "eglGetConfigAttrib result=" + result + " EGL_BUFFER_SIZE "+bufferSize[0]);

            EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[i], EGL14.EGL_DEPTH_SIZE, depth, 0);
            LogUtil.e(TAG, "eglGetConfigAttrib result=" + result + " EGL_DEPTH_SIZE "+depth[0]);

            EGL14.eglGetConfigAttrib(mEGLDisplay, allConfigs[i], EGL14.EGL_STENCIL_SIZE, stencil, 0);
            LogUtil.e(TAG, "eglGetConfigAttrib result=" + result + " EGL_STENCIL_SIZE "+stencil[0]);

        }
    }

    /**
     * Called with mSync held from the frame methods. The first call after a reset keeps its frame
     * and computes the gap: a setting of 30 gives (int)(30 × 1.15) = 34, and 1,000,000,000 / 34 −
     * 2,000,000 = 27,411,764 ns. A later frame is dropped if it arrives sooner than that after the
     * last kept frame. The gap is shorter than 1/30 s, so frames arriving at about the target rate
     * are kept despite jitter.
     */
    public static boolean isNeedToDropFrame()
    {
        long mCurrentFrameTime = System.nanoTime();
        if(mLastFrameTime==0)
        {
            mLastFrameTime = mCurrentFrameTime;
            mFramerate =(int)(UserSettings.getInt(100025,30)*1.15);
            mFrameInterval = 1000000000 / mFramerate - 2000000;//2 ms offset
            LogUtil.e(TAG, " current time=" +mCurrentFrameTime+ " lasttime=" +mLastFrameTime+ " Framerate=" +mFramerate+ " Frameinterval=" +mFrameInterval );
            return false;
        }
        else
        {
            // Only kept frames move the reference time, so dropped frames do not push the next
            // allowed time back.
            if((mCurrentFrameTime-mLastFrameTime)<mFrameInterval)
                return true;
            else
                mLastFrameTime = mCurrentFrameTime;
            return false;
        }
    }

    /**
     * Asks EGL for exactly the config with this id. Returns null when the call fails, and
     * configs[0] also stays null if no config matches.
     */
    private static EGLConfig getConfigById(int id){
        final int[] attribs = new int[] {
                EGL14.EGL_CONFIG_ID, id,
                EGL14.EGL_NONE
        };
        final EGLConfig[] configs = new EGLConfig[1];
        int[] num_config = new int[1];

        if (!EGL14.eglChooseConfig(
                mEGLDisplay, attribs, 0,
                configs, 0, configs.length,num_config, 0)) {
            LogUtil.w(TAG, "getConfigById error");
            return null;
        }
        return configs[0];
    }

    /**
     * Throws IllegalStateException naming the attribute when the query fails; the init methods
     * catch it and leave the remaining attribute fields at 0.
     */
    private static int getConfigAttr(EGLConfig conf, int attribute){
        int[] result = new int[1];
        if (!EGL14.eglGetConfigAttrib(mEGLDisplay, conf, attribute, result,  0)) {
            throw new IllegalStateException(String.format("attr=%d",attribute));
        }
        return result[0];
    }

    /**
     * Runs on the copy thread. It builds a private GLES context with two screen-sized pbuffers and
     * makes it current there, so EglCore and defaultSurfaceCfg can be built as on the OpenGL path;
     * the frame pixels themselves come from PixelCopy, not from these pbuffers.
     */
    private static int CreateVirtualGL(){
        // Finds the copy surface first, so it is ready before the first copy request reaches
        // ReqPixelCopy.
        GetCopySurface();
        final DisplayMetrics displayMetrics =mMainActivity.getResources().getDisplayMetrics();
        final int virtualScreenWidth = displayMetrics.widthPixels;
        final int virtualScreenHeight = displayMetrics.heightPixels;
        // The "original" size comes from the display metrics here, and PostRender_Vulkan waits for
        // it to be nonzero before starting the recorder.
        mOrinalDrawWidth = virtualScreenWidth;
        mOringalDrawHeight = virtualScreenHeight;
        // A display that is already set means the context was built earlier this session, so only
        // the size is refreshed.
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY){
            return 0;
        }
        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("Failed to get EGL display");
        }

        final int[] version = new int[2];
        // The major version is written at index 0 and the minor at index 1 of the same array.
        if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
            throw new RuntimeException("EGL initialize failed");
        }
        // Asks for a config that can render with GLES and back a pbuffer, with 8 bits per channel
        // including alpha.
        final int [] eglconfig= new int [] {
                EGL14.EGL_RENDERABLE_TYPE,
                EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE,
                EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_RED_SIZE,
                8,
                EGL14.EGL_GREEN_SIZE,
                8,
                EGL14.EGL_BLUE_SIZE,
                8,
                EGL14.EGL_ALPHA_SIZE,
                8,
                EGL14.EGL_NONE
        };
        final EGLConfig[] configs = new EGLConfig[1];
        int[] num_config = new int[1];
        if (!EGL14.eglChooseConfig(mEGLDisplay, eglconfig, 0, configs, 0, configs.length,num_config, 0)) {
            throw new RuntimeException("No valid EGL config");
        }
            mEGLConfig=configs[0];
        final int[] glesVersion3 = new int[] {
                EGL14.EGL_CONTEXT_CLIENT_VERSION,3,
                EGL14.EGL_NONE
        };
        // Creates a context with client version 3 and no sharing, on the chosen config.
        mOrginalContext = EGL14.eglCreateContext(mEGLDisplay, mEGLConfig, EGL14.EGL_NO_CONTEXT, glesVersion3, 0);
        if (mOrginalContext == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("Failed to create EGL context");
        }
        final int [] surfaceAttribs = {
                EGL14.EGL_WIDTH, virtualScreenWidth,
                EGL14.EGL_HEIGHT,
                virtualScreenHeight,
                EGL14.EGL_NONE
        };
        // The draw and read pbuffers match the screen size, so size queries made against them
        // agree with mOrinalDrawWidth and mOringalDrawHeight.
        mOriginalEGLDrawSurface = EGL14.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig, surfaceAttribs, 0);
        if (mOriginalEGLDrawSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("Failed to create EGL surface");
        }
        mOriginalEGLReadSurface = EGL14.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig, surfaceAttribs, 0);
        if (mOriginalEGLReadSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("Failed to create EGL surface");
        }
        // The context must be current on this thread before the config id query and EglCore
        // creation below.
        if (!EGL14.eglMakeCurrent(mEGLDisplay, mOriginalEGLDrawSurface, mOriginalEGLReadSurface, mOrginalContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
        int configId = 0;
        final int[] configIds = new int[1];
        // If the query fails, configId stays 0.
        if (EGL14.eglQuerySurface(mEGLDisplay, mOriginalEGLDrawSurface, EGL14.EGL_CONFIG_ID, configIds, 0)) {
            configId = configIds[0];
        }
        if(mEglCore==null){
            try {
                // On failure the core is dropped and the init status becomes 0.
                mEglCore = new EglCore(mOrginalContext, 3, 0, configId, 2);
            }
            catch (RuntimeException ex){
                LogUtil.e(TAG, "create EGL context failed="+ex.getMessage() );
                mEglCore=null;
                mInitLiveResStatus = 0;
                return mInitLiveResStatus;
            }
        }
        // Config Surface ...
        if(defaultSurfaceCfg==null){
            LogUtil.e(TAG,  "InitConfigInfo..." );
            defaultSurfaceCfg = new SurfaceConfigInfo();
            try{
                EGLConfig ecfg = configs[0];
                defaultSurfaceCfg.redSize = getConfigAttr(ecfg, EGL14.EGL_RED_SIZE);
                defaultSurfaceCfg.greenSize = getConfigAttr(ecfg, EGL14.EGL_GREEN_SIZE);
                defaultSurfaceCfg.blueSize = getConfigAttr(ecfg, EGL14.EGL_BLUE_SIZE);
                defaultSurfaceCfg.alphaSize = getConfigAttr(ecfg, EGL14.EGL_ALPHA_SIZE);
                defaultSurfaceCfg.depthSize = getConfigAttr(ecfg, EGL14.EGL_DEPTH_SIZE);
                defaultSurfaceCfg.stencilSize = getConfigAttr(ecfg, EGL14.EGL_STENCIL_SIZE);
                defaultSurfaceCfg.samples = getConfigAttr(ecfg, EGL14.EGL_SAMPLES);
                defaultSurfaceCfg.sampleBuffers = getConfigAttr(ecfg, EGL14.EGL_SAMPLE_BUFFERS);
                defaultSurfaceCfg.renderableType = getConfigAttr(ecfg, EGL14.EGL_RENDERABLE_TYPE);
                defaultSurfaceCfg.surfaceType = getConfigAttr(ecfg, EGL14.EGL_SURFACE_TYPE);
                defaultSurfaceCfg.logToConsole();
            }catch (Exception ex){
                LogUtil.e(TAG,  "get surface config failed="+ex.getMessage() );
            }

        }
        return 0;
    }
    /**
     * Called from PostRender_OpenGL on the game's render thread, with the game's context current.
     * On its first call per session it adopts the bound context and surfaces as the "original"
     * ones and queries their size. It then builds EglCore and defaultSurfaceCfg from the draw
     * surface's config. It returns 1 when all of these are present and 0 otherwise, and the status
     * is cached until ResetLiveResouce sets it back to -1.
     */
    private static int InitLiveResource() {
        synchronized (mSync) {
            if (mInitLiveResStatus != -1)
                return mInitLiveResStatus;

            if (mOrginalContext == EGL14.EGL_NO_CONTEXT) {
                // Captured only when still unset, so a context set by CreateVirtualGL is kept.
                mOrginalContext = EGL14.eglGetCurrentContext();

            }
            if (mOriginalEGLDrawSurface == EGL14.EGL_NO_SURFACE) {
                mOriginalEGLDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
            }
            if (mOriginalEGLReadSurface == EGL14.EGL_NO_SURFACE) {
                mOriginalEGLReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
            }

            if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
                mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            }
            final int[] TemprotaryInt = new int[1];
            // 0 means not yet known; the size is then read from the game's current draw surface.
            if (mOringalDrawHeight == 0) {
                EGL14.eglQuerySurface(mEGLDisplay, mOriginalEGLDrawSurface, EGL14.EGL_HEIGHT, TemprotaryInt, 0);
                mOringalDrawHeight = TemprotaryInt[0];
                LogUtil.w(TAG, "OringalDrawHeight=" + mOringalDrawHeight);
            }
            if (mOrinalDrawWidth == 0) {
                EGL14.eglQuerySurface(mEGLDisplay, mOriginalEGLDrawSurface, EGL14.EGL_WIDTH, TemprotaryInt, 0);
                mOrinalDrawWidth = TemprotaryInt[0];
                LogUtil.w(TAG, "OrinalDrawWidth=" + mOrinalDrawWidth);
            }
            if (mOrginalContext != EGL14.EGL_NO_CONTEXT &&
                    mOriginalEGLDrawSurface != EGL14.EGL_NO_SURFACE &&
                    mOriginalEGLReadSurface != EGL14.EGL_NO_SURFACE &&
                    mEGLDisplay != EGL14.EGL_NO_DISPLAY &&
                    mOringalDrawHeight != 0 &&
                    mOrinalDrawWidth != 0) {

                // The draw surface's config id selects the config for EglCore and for the
                // attribute read below.
                EGL14.eglQuerySurface(mEGLDisplay, mOriginalEGLDrawSurface, EGL14.EGL_CONFIG_ID, TemprotaryInt, 0);
                final int configId = TemprotaryInt[0];

                if(mEglCore==null){
                    try {
                        mEglCore = new EglCore(mOrginalContext, 3, 0, configId, 2);
                    }
                    catch (RuntimeException ex){
                        LogUtil.e(TAG, "create EGL context failed="+ex.getMessage() );
                        mEglCore=null;
                        mInitLiveResStatus = 0;
                        return mInitLiveResStatus;
                    }
                }
                // Config Surface ...
                if(defaultSurfaceCfg==null){
                    LogUtil.e(TAG,  "InitConfigInfo..." );
                    defaultSurfaceCfg = new SurfaceConfigInfo();
                    try{
                        EGLConfig ecfg=getConfigById(configId);
                        defaultSurfaceCfg.redSize = getConfigAttr(ecfg, EGL14.EGL_RED_SIZE);
                        defaultSurfaceCfg.greenSize = getConfigAttr(ecfg, EGL14.EGL_GREEN_SIZE);
                        defaultSurfaceCfg.blueSize = getConfigAttr(ecfg, EGL14.EGL_BLUE_SIZE);
                        defaultSurfaceCfg.alphaSize = getConfigAttr(ecfg, EGL14.EGL_ALPHA_SIZE);
                        defaultSurfaceCfg.depthSize = getConfigAttr(ecfg, EGL14.EGL_DEPTH_SIZE);
                        defaultSurfaceCfg.stencilSize = getConfigAttr(ecfg, EGL14.EGL_STENCIL_SIZE);
                        defaultSurfaceCfg.samples = getConfigAttr(ecfg, EGL14.EGL_SAMPLES);
                        defaultSurfaceCfg.sampleBuffers = getConfigAttr(ecfg, EGL14.EGL_SAMPLE_BUFFERS);
                        defaultSurfaceCfg.renderableType = getConfigAttr(ecfg, EGL14.EGL_RENDERABLE_TYPE);
                        defaultSurfaceCfg.surfaceType = getConfigAttr(ecfg, EGL14.EGL_SURFACE_TYPE);
                        defaultSurfaceCfg.logToConsole();
                    }catch (Exception ex){
                        LogUtil.e(TAG,  "get surface config failed="+ex.getMessage() );
                    }

                }
                // Reached only when context, both surfaces, display and a nonzero size are all
                // present.
                mInitLiveResStatus = 1;
                return mInitLiveResStatus;
            }

            LogUtil.e(TAG, "unable to init live context.");
            mInitLiveResStatus = 0;
            return mInitLiveResStatus;
        }
    }

    /** Starts the copy thread used by the Vulkan path. **/
    private static int InitLiveResource_Vulkan() {
        if (mIsVulkan && mCopyThread == null) {

            mCopyThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Prepares a looper so the handler below is bound to this thread and its
                    // messages run here.
                    Looper.prepare();

                    mCopyHandler = new Handler(Looper.myLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
 
                            switch (msg.what)
                            {
                                // Posted by PostRender_Vulkan for each kept frame; the copy
                                // request runs under mSync, like the other users of the pool.
                                case 1:
                                    synchronized (mSync) {
                                        ReqPixelCopy();
                                    }
                                    break;
                                // Posted by ResetLiveResouce. Quitting ends Looper.loop below, and
                                // then the thread releases its EGL objects.
                                case 2:
                                    LogUtil.w(TAG, "CreateVirtualGL handleMessage 2, looper now quit...");
                                    Looper.myLooper().quit();
                                    break;
                            }

                        }
                    };
                    // Runs on the copy thread before its looper starts, under mSync, so that
                    // PostRender_Vulkan sees the original width and height only together with
                    // defaultSurfaceCfg, which it waits for before starting the recorder.
                    synchronized (mSync) {
                        CreateVirtualGL();
                    }
                    Looper.loop();

                    // The private context and pbuffers that CreateVirtualGL made current on this
                    // thread end with it. The display stays: it is the process's one default
                    // display, which the encoder's EglCore and the game's other EGL users share.
                    final EGLContext context = EGL14.eglGetCurrentContext();
                    if (context != EGL14.EGL_NO_CONTEXT) {
                        final EGLDisplay display = EGL14.eglGetCurrentDisplay();
                        final EGLSurface drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
                        final EGLSurface readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
                        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                        EGL14.eglDestroySurface(display, drawSurface);
                        EGL14.eglDestroySurface(display, readSurface);
                        EGL14.eglDestroyContext(display, context);
                    }
                    LogUtil.w(TAG, "CreateVirtualGL thread exit.");
                }
            }, "CreateVirtualGL");

            mCopyThread.start();
            try{
                // wait for the thread to finish initialization before messages are sent.
                Thread.sleep(300);
            } catch (InterruptedException e){
                // An interrupt during the wait is rethrown on the caller's thread as a
                // RuntimeException.
                throw new RuntimeException(e);
            }
        }
        mInitLiveResStatus = 1;
        return mInitLiveResStatus;
    }

    /**
     * Called from PostRender_OpenGL after the encoder surface has been made current, so the
     * surfaces bound now are the encoder's. It captures those surfaces and their size once. On
     * failure it reports (1, 1008) each time and returns false; the first success reports (1,
     * 1007) and moves to START_ALL, and later calls return true at the top.
     */
    public static boolean InitLiveDestResource(){
        synchronized (mSync) {
            if (LIVE_STATUS_START_ALL == mCurrentLiveStatus) return true;

            int[] TemprotaryInt = new int[1];
            if (mDestEGLDrawSurface == EGL14.EGL_NO_SURFACE) {
                mDestEGLDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
            }
            if (mDestEGLReadSurface == EGL14.EGL_NO_SURFACE) {
                mDestEGLReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
            }
            if (mDestDrawHeight == 0) {
                // Uses the display captured by InitLiveResource; a zero size counts as failure
                // below.
                EGL14.eglQuerySurface(mEGLDisplay, mDestEGLDrawSurface, EGL14.EGL_HEIGHT, TemprotaryInt, 0);
                mDestDrawHeight = TemprotaryInt[0];
                LogUtil.w(TAG, "DestDrawHeight=" + mDestDrawHeight);
            }
            if (mDestDrawWidth == 0) {
                EGL14.eglQuerySurface(mEGLDisplay, mDestEGLDrawSurface, EGL14.EGL_WIDTH, TemprotaryInt, 0);
                mDestDrawWidth = TemprotaryInt[0];
                LogUtil.w(TAG, "DestDrawWidth=" + mDestDrawWidth);
            }
            if (mDestEGLDrawSurface == EGL14.EGL_NO_SURFACE ||
                    mDestEGLReadSurface == EGL14.EGL_NO_SURFACE ||
                    mDestDrawHeight == 0 ||
                    mDestDrawWidth == 0) {
                LogUtil.e(TAG, "unable to init live dest context.");
                mSRListener.onRecordResult(1, 1008, "StartLiveFailed");
                return false;
            }
            if (LIVE_STATUS_START_ALL != mCurrentLiveStatus)
            {
                mSRListener.onRecordResult(1, 1007, "StartLiveSucceed");
                mCurrentLiveStatus = LIVE_STATUS_START_ALL;
            }
            return true;
        }
    }
    /**
     * Takes mSync, so it waits for any frame in progress and leaves STOPPING for the frame methods
     * to see. The window surface is released before the EglCore it was built on. Every sentinel
     * goes back to its unset value, so the next session runs full init again.
     */
    public static void ResetLiveResouce(){
        synchronized (mSync) {
            mCurrentLiveStatus = LIVE_STATUS_STOPPING;

            mSurface = null;
            if (mEncoderSurface != null) {
                mEncoderSurface.release();
                mEncoderSurface = null;
            }
            if (mEglCore != null) {
                mEglCore.release();
                mEglCore = null;
            }
            // The next session reads defaultSurfaceCfg again and computes the frame gap again.
            defaultSurfaceCfg=null;
            mInitLiveResStatus = -1;
            mLastFrameTime = 0;
            mOringalDrawHeight = 0;
            mOrinalDrawWidth = 0;
            mOrginalContext = EGL14.EGL_NO_CONTEXT;
            mOriginalEGLDrawSurface = EGL14.EGL_NO_SURFACE;
            mOriginalEGLReadSurface = EGL14.EGL_NO_SURFACE;
            mDestEGLDrawSurface = EGL14.EGL_NO_SURFACE;
            mDestEGLReadSurface = EGL14.EGL_NO_SURFACE;
            mDestDrawHeight = 0;
            mDestDrawWidth = 0;
            mEGLDisplay = EGL14.EGL_NO_DISPLAY;

            // With the pool set to null, a copy callback still in flight drops its bitmap instead
            // of putting it back.
            if (mBitmapCache != null) {
                mBitmapCache.clear();
            }
            mBitmapCache = null;
            mCopySurface = null;
            mCopyThread = null;
            // The quit message is sent before the reference is cleared; the copy thread then
            // destroys its own context and pbuffers.
            if (mCopyHandler != null) {
                mCopyHandler.sendEmptyMessage(2);
            }
            mCopyHandler = null;
        }
    }

    private static void SaveBmp (Bitmap bitmap) {
        if (bmpSaveCount++ < 30) {
            try {
                String path = "";
                path = mMainActivity.getExternalFilesDir("").getAbsolutePath();
                path += "/";
                String filePath = path + System.currentTimeMillis() + ".jpg";

                File file = new File(filePath);
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100,out);
                out.flush();
                out.close();
                LogUtil.d(TAG, "filePath " + filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts 0 through 20 inclusive. The count is read only when the pool is created, at the
     * first copy request of a session, and with 0 the pool is empty, so every copy request returns
     * without copying.
     */
    public static void SetVulkanTexCacheCount(int count) {
        if (count >= 0 && count <= 20) {
            VULKAN_BITMAP_CACHE_COUNT = count;
        } else {
            LogUtil.e(TAG, "SetVulkanTexCacheCount not correct:" + count);
        }

    }

    /**
     * Cached per session. It prefers the focused view when that is a SurfaceView; otherwise it
     * looks up the view whose id name comes from the pglive_view_name string resource. The window
     * must contain one of these, as the surface is read from the view found.
     */
    private static void GetCopySurface() {
        if (mCopySurface == null) {
            final FrameLayout decorView = (FrameLayout) mMainActivity.getWindow().getDecorView();
            SurfaceView glSurfaceView = null;

            View focusID = decorView.findFocus();
            LogUtil.d(TAG, "create copySurface, focusID:" + (focusID != null ? focusID.getId() : View.NO_ID));
            if (focusID != null && focusID instanceof SurfaceView) {
                glSurfaceView = (SurfaceView)focusID;
            } else {
                final String NAME_LAYOUT = (String) mMainActivity.getResources().getText(R.string.pglive_view_name);
                // getIdentifier turns the resource name into a view id in the app's package, and
                // returns 0 when no such id exists.
                final int layoutID = mMainActivity.getResources().getIdentifier(NAME_LAYOUT, "id", mMainActivity.getPackageName());
                LogUtil.d(TAG, "create copySurface, pglive_view_name " + NAME_LAYOUT + ", layoutID:" + layoutID);
                glSurfaceView = mMainActivity.getWindow().findViewById(layoutID);
            }
            mCopySurface = glSurfaceView.getHolder().getSurface();
        }
    }

    /**
     * Runs on the copy thread under mSync, as ResetLiveResouce clears the handler, pool and
     * surface it reads. Each request takes one bitmap from the pool, and if the pool is empty the
     * frame is skipped. This limits the copies in flight to VULKAN_BITMAP_CACHE_COUNT.
     */
    private static void ReqPixelCopy() {
        // Returns when the handler was cleared by a reset that ran before this message.
        if (mCopyHandler == null) return;

        // The pool is created lazily at the manager's current video size, so it matches the
        // encoder's frame size for this session.
        if (mBitmapCache == null) {
            mBitmapCache = new LinkedList<Bitmap>();
            for (int i = 0; i < VULKAN_BITMAP_CACHE_COUNT; i++) {
                LogUtil.w(TAG, "Create Bitmap cache width:" + mScreenRecordMgr.mVideoWidth + ", height:" + mScreenRecordMgr.mVideoHeight);
                Bitmap bitmap = Bitmap.createBitmap(mScreenRecordMgr.mVideoWidth, mScreenRecordMgr.mVideoHeight, Bitmap.Config.ARGB_8888);
                mBitmapCache.add(bitmap);
            }
        }

        // PixelCopy needs API 24; on older devices the request does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // An empty pool skips the frame. With a count of 2, two copies can be outstanding, and
            // a third request while both are out returns here.
            final Bitmap bmp = mBitmapCache.poll();
            if (bmp == null) return;

            final PixelCopy.OnPixelCopyFinishedListener listener = new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int i) {
                    // Only a successful copy is posted, and only to an existing encoder. The
                    // bitmap goes back into the pool whatever the outcome, so a failed copy or a
                    // missing encoder skips only this frame.
                    if (i == PixelCopy.SUCCESS) {
                        final MediaScreenEncoder encoder =
                                ((ScreenRecordManager)mScreenRecordMgr).getRecordSrv().getScreenEncoder();
                        if (encoder != null) {
                            encoder.postImage(bmp, mScreenRecordMgr.mVideoWidth, mScreenRecordMgr.mVideoHeight, 0);
                        }
                    }
                    synchronized (mSync) {
                        if (mBitmapCache != null) {
                            mBitmapCache.add(bmp);
                        }
                    }
                }
            };
            // The callback runs on the copy thread's own looper, and takes mSync for the pool,
            // which ResetLiveResouce clears from the caller's thread.
            final Handler handler = new Handler(mCopyHandler.getLooper());
            // Cheap after the first call because the surface is cached until reset.
            GetCopySurface();

            if (mCopySurface != null) {
                PixelCopy.request(mCopySurface, bmp, listener, handler);
            }

        }

    }
    /**
     * 1 selects the Vulkan path, and any other value selects OpenGL. Call it before startRecorder,
     * which checks the API level only on the Vulkan path.
     */
    public static void SetRenderType(int _TYPE) {
        mIsVulkan = (_TYPE==1?true:false);

        LogUtil.w(TAG, "SetRenderType " + _TYPE);
        LogUtil.w(TAG, "isVulkan set:" + mIsVulkan);
    }

    /**
     * Per-frame entry point for the game's render thread; it picks the path chosen by
     * SetRenderType.
     */
    public static void RecordOneFame() {
        if (mIsVulkan) {
            PostRender_Vulkan();
        } else {
            PostRender_OpenGL();
        }
    }

    /**
     * Must run on the game's render thread with its context current. In order, it checks status,
     * runs init, does any deferred start, waits for the encoder surface and applies frame pacing,
     * then copies one frame. Without multisampling it blits the frame into the encoder surface and
     * swaps it; with multisampling it reads pixels and posts them to the screen encoder.
     */
    public static void PostRender_OpenGL(){
        synchronized (mSync) {
            if (LIVE_STATUS_STOPPED == mCurrentLiveStatus || LIVE_STATUS_STOPPING == mCurrentLiveStatus)
                return;

            if (InitLiveResource() == 0)
                return;

            // A nonzero height means init found the size; the format comes from the game's config
            // and the ratio from its size.
            if (mNeedStartInternal && mOringalDrawHeight != 0) {
                startRecorderInternal( defaultSurfaceCfg.getImageFormat(),(float) mOrinalDrawWidth / mOringalDrawHeight);
            }

            if (mSurface == null) {
                LogUtil.e(TAG, "encoder surface(null) =" + mSurface);
                return;
            }

            if (isNeedToDropFrame()) {
                return;
            }

            // The window surface is created on the first kept frame after the encoder surface
            // arrives, and reused until reset.
            final WindowSurface encoderSurface = mEncoderSurface;
            if (encoderSurface == null) {
                //Create surface
                try{
                    mEncoderSurface = new WindowSurface(mEglCore, mSurface, false);
                }catch (Exception ex){
                    LogUtil.e(TAG, "create WindowSurface core failed="+ex.getMessage() );
                    mInitLiveResStatus = 0;
                    return;
                }
            }
            // A GLES blit from a multisampled read buffer requires identical source and
            // destination rectangles, and here the frame is scaled. So only single-sampled configs
            // take the blit path.
            if (defaultSurfaceCfg.samples == 0) {
                try{
                    // Makes the encoder surface the draw target while keeping the game's draw
                    // surface as the read source for the blit.
                    mEncoderSurface.makeCurrentReadFrom(mOriginalEGLDrawSurface);
                }catch (RuntimeException ex){
                    LogUtil.e(TAG, "makecurrent failed ="+ex.getMessage() );
                    // On failure the game's own binding is restored, so its next draws do not go
                    // to the wrong surface, and a stop is asked for with (6, 1010,
                    // "ErrorNeedStop").
                    if (!EGL14.eglMakeCurrent(mEGLDisplay, mOriginalEGLDrawSurface, mOriginalEGLReadSurface, mOrginalContext)) {
                        LogUtil.d(TAG, "eglMakeCurrent to org failed");
                    }
                    mSRListener.onRecordResult(6, 1010, "ErrorNeedStop");
                    return;
                }

                // Must follow the make-current call, because InitLiveDestResource reads the
                // currently bound surfaces to learn the encoder's size.
                if (!InitLiveDestResource()) {
                    if (!EGL14.eglMakeCurrent(mEGLDisplay, mOriginalEGLDrawSurface, mOriginalEGLReadSurface, mOrginalContext)) {
                        LogUtil.d(TAG, "eglMakeCurrent to org failed");
                    }
                    return;
                }

                // Clears the encoder surface to opaque black before drawing into it.
                GLES30.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
                // Scales the whole original rectangle onto the whole destination; for example,
                // 2400x1080 into 1280x576 with nearest sampling.
                GLES30.glBlitFramebuffer(0, 0, mOrinalDrawWidth, mOringalDrawHeight, 0, 0, mDestDrawWidth, mDestDrawHeight, GLES30.GL_COLOR_BUFFER_BIT, GLES30.GL_NEAREST);
                // Swapping submits the blitted frame to the encoder's input surface.
                mEncoderSurface.swapBuffers();

                // The game's surfaces and context must be current again before returning, or its
                // next frame would draw into the encoder surface.
                if (!EGL14.eglMakeCurrent(mEGLDisplay, mOriginalEGLDrawSurface, mOriginalEGLReadSurface, mOrginalContext)) {
                    LogUtil.d(TAG, "eglMakeCurrent to org failed");
                }

            } else {
                // Reads the game's current read buffer into a new direct buffer of width × height
                // × 4 bytes each kept frame; for example, 2400x1080 needs 10,368,000 bytes.
                final ByteBuffer buf = ByteBuffer.allocateDirect(mOrinalDrawWidth * mOringalDrawHeight * 4);
                buf.order(ByteOrder.LITTLE_ENDIAN);
                GLES30.glReadPixels(0, 0, mOrinalDrawWidth, mOringalDrawHeight,
                        GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, buf);
                GlUtil.checkGlError("glReadPixels");
                buf.rewind();
                ((ScreenRecordManager) mScreenRecordMgr).getRecordSrv().getScreenEncoder().postImage(buf, mOrinalDrawWidth, mOringalDrawHeight);
            }
        }
    }

    /**
     * Same gates as the OpenGL path. The copy itself runs later on the copy thread, so this call
     * only sends message 1.
     */
    public static void PostRender_Vulkan(){
        synchronized (mSync) {
            if (LIVE_STATUS_STOPPED == mCurrentLiveStatus || LIVE_STATUS_STOPPING == mCurrentLiveStatus)
                return;

            if (InitLiveResource_Vulkan() == 0) {
               return;
            }

            // The height is set by CreateVirtualGL on the copy thread, so the start waits until
            // that thread has run.
            if (mNeedStartInternal && mOringalDrawHeight != 0) {
                startRecorderInternal(defaultSurfaceCfg.getImageFormat(), (float) mOrinalDrawWidth / mOringalDrawHeight);
            }

            if (mSurface == null) {
                LogUtil.e(TAG, "encoder surface(null) =" + mSurface);
                return;
            }

            if (isNeedToDropFrame()) {
                return;
            }

            mCopyHandler.sendEmptyMessage(1);
        }
    }

    /**
     * For callers that give the frame size themselves. It skips InitLiveResource, starts with
     * RGBA_8888 and width / height as the ratio, and reads the current context's back buffer
     * directly.
     */
    public static void RecordBackBuffer(int format, int width, int height){
        synchronized (mSync) {
            if (LIVE_STATUS_STOPPED == mCurrentLiveStatus || LIVE_STATUS_STOPPING == mCurrentLiveStatus)
                return;
            if (mNeedStartInternal ) {
                startRecorderInternal(PixelFormat.RGBA_8888, (float) width / height);
            }
            if (mSurface == null) {
                LogUtil.e(TAG, "encoder surface(null) =" + mSurface);
                return;
            }
            if (isNeedToDropFrame()) {
                return;
            }
            // A direct buffer of width × height × 4 bytes per kept frame, in the RGBA byte order
            // that glReadPixels writes.
            final ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            // Makes the back buffer of the bound default framebuffer the read source for
            // glReadPixels.
            GLES30.glReadBuffer(android.opengl.GLES31.GL_BACK);
            GLES30.glReadPixels(0, 0, width, height,
                    GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, buf);
            buf.rewind();
            ((ScreenRecordManager) mScreenRecordMgr).getRecordSrv().getScreenEncoder().postImage(buf, width, height);
        }
    }

    /**
     * Reads the current read buffer at the destination size, so it needs InitLiveDestResource to
     * have set that size this session. With a zero size, Bitmap.createBitmap throws.
     */
    public static void saveFrame(final File file) throws IOException{

        final String filename = file.toString();
        final int width = mDestDrawWidth;
        final int height = mDestDrawHeight;
        final ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        GLES30.glReadPixels(0, 0, width, height,
                GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, buf);
        GlUtil.checkGlError("glReadPixels");
        buf.rewind();
        BufferedOutputStream bos = null;
        try{
            bos = new BufferedOutputStream(new FileOutputStream(filename));
            final Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // RGBA bytes from glReadPixels match the byte layout of ARGB_8888 in memory, so they
            // copy over directly; rows stay in GL order, bottom row first.
            bmp.copyPixelsFromBuffer(buf);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, bos);
            bmp.recycle();
        }finally {
            if (bos != null) bos.close();
        }
        LogUtil.e(TAG, "SavedPix "+width+"x"+height+" frame as '" + filename + "'");

    }

    /**
     * Return whether the device supports HEVC
     * @return enable HEVC or not
     */
    public static boolean isSupportHEVC(){

        // Scans encoders only and returns true on the first one listing "video/hevc", compared
        // without regard to case.
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase("video/hevc")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether to open the video hevc / h265 encoding
     * @param enableHEVC {@code true}:that turn hevc on.
     * {@code false}: that turn hevc off.
     */
    public static void setEnableHEVC(boolean enableHEVC) {

        // The choice is kept in a static flag on MediaVideoEncoderBase.
        MediaVideoEncoderBase.setEnableHEVC(enableHEVC);
    }

    /**
     * Return whether video hevc / h265 encoding is turned on
     * @return enable true:HEVC is actived / false:HEVC is not actived
     */
    public static boolean getEnableHEVC() {

        return MediaVideoEncoderBase.getEnableHEVC();
    }

    public static void GC(){
        // Only asks the runtime to collect; the collection is not guaranteed to happen before this
        // returns.
        System.gc();
    }
}
