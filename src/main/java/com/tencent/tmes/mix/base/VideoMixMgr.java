/*
 * Manages a mixed live-stream overlay for a Unity game as a shared singleton that Unity drives in
 * the order init, available, start, stop, exit. Each public step updates the shared errorCode and
 * processState and reports its result through Globals.sendUnity under its own callback name. View
 * work is posted to a main-looper Handler, so start, stop and exit return before the VideoMixView
 * is actually added, started, stopped or removed. A lifecycle listener registered in init forwards
 * the Unity Activity's start, resume, pause and stop events to the view. When that Activity is
 * destroyed, the listener calls release, which exits and clears the singleton.
 */
package com.tencent.tmes.mix.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.tme.log.TMELog;
import com.tencent.tme.tools.TMEJSONObject;
import com.tencent.tmes.mix.http.mode.GlobalConfig;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云游戏-直播混流 管理类
 */
public class VideoMixMgr {

    private static final String TAG = "VideoMixMgr";
    private int errorCode = -1; // 初始化前为-1，之后保存最近一次的错误码

    // 初始化结果，初始化前为-1
    private int initCode = -1;

    // 单例
    private static VideoMixMgr videoMixMgr;

    /**
     * Created lazily on the main thread by startMixLiveView and reused by later starts; only
     * release drops it.
     */
    private VideoMixView videoMixView;

    /**
     * Set through setActivity, possibly before init; when null, getActivity falls back to
     * UnityPlayer.currentActivity.
     */
    private Activity gameActivity;

    // Unity Activity全类名
    private String unityActivityName;

    // -------- 流程状态标识 (按照时序，后面的值大于前面) --------
    private final int STATE_NULL = 0; // 空闲
    /**
     * Only start compares these numerically (processState > STATE_INIT); the other steps just
     * record their value.
     */
    private final int STATE_INIT = 1;
    private final int STATE_AVAILABLE = 2;
    private final int STATE_START = 3;
    private final int STATE_STOP = 4;
    private final int STATE_EXIT = 5;
    // 当前流程状态
    private int processState = STATE_NULL; // 初始状态

    /**
     * Bound to the main looper so posted view work runs on the UI thread; after release nulls it,
     * start, stop and exit skip their view work but still report to Unity.
     */
    private Handler handler;

    /**
     * 单例
     */
    public static VideoMixMgr getInstance() {
        // Lazy creation; once release nulls the static field, the next call builds a fresh manager
        // with a new Handler.
        if(videoMixMgr == null){
            videoMixMgr = new VideoMixMgr();
        }
        return videoMixMgr;
    }

    public void setActivity(Activity activity) {
        this.gameActivity = activity;
    }

    /**
     * Because the Handler takes the main looper explicitly, the manager can be constructed from
     * any thread.
     */
    public VideoMixMgr(){
        handler = new Handler(Looper.getMainLooper());
    }

    public int init(String params) {
        if (getActivity() == null) {
            errorCode = 402;
        } else {
            // Stored so the lifecycle callbacks react only to activities of this class.
            unityActivityName = getActivity().getComponentName().getClassName();

            // 注册当前Activity生命周期监听
            getActivity().getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
            // Unregistering first keeps a repeated init from registering the same callbacks twice.
            getActivity().getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

            // 初始化
            errorCode = Initialization.init(getActivity().getApplication(), params);
        }

        // initCode is kept apart from errorCode so later checks can restart from the init result.
        initCode = errorCode;
        // The state advances even when init failed.
        processState = STATE_INIT; // 此状态不应该判错，后续使用errorCode直接判错

        // 发送回Unity
        return Globals.sendUnity("initCallback", errorCode);
    }

    /**
     * The result is whatever sendUnity returns for availableCallback. For example, with initCode 0
     * and sourceType 1001, errorCode ends as 0, 17 or 18 depending on the global config.
     */
    public int available(String params) {
        // 重置为初始化结果后重新校验，免得上次校验的错误一直返回
        errorCode = initCode;
        // 如果初始化失败，直接返回错误
        if (errorCode != 0) {
            // This early return leaves processState unchanged.
            return Globals.sendUnity("availableCallback", errorCode);
        }

        try {
            JSONObject data = new JSONObject(params);
            // A missing sourceType falls back to 0, which the check below rejects with 8.
            int sourceType = TMEJSONObject.optStringToInt(data, "sourceType", 0);
            available(sourceType);

        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure sets errorCode to 5, yet the state still moves to STATE_AVAILABLE.
            errorCode = 5; // 数据格式错误
        }

        processState = STATE_AVAILABLE;
        // 发送回Unity
        return Globals.sendUnity("availableCallback", errorCode);
    }

    /**
     * Only writes errorCode on failure and leaves it untouched on success, so callers must reset
     * it to initCode first. Examples: 1001 with the switch open but an empty URL gives 18; 1001
     * with the switch closed gives 17; any other source gives 8.
     */
    private void available(int source) {
        Log.i(TAG, "available sourceType:" + source);

        // 全民直播
        if (source == 1001) {
            if (Globals.getGlobalConfigSafe().quanminLiveSwitchOpen) {
                if (TextUtils.isEmpty(Globals.getGlobalConfigSafe().quanminLiveUrl)) {
                    errorCode = 18;
                }
            } else {
                errorCode = 17;
            }
        } else {
            errorCode = 8;
        }

    }

    private Activity getActivity() {
        // 优先使用外部设置的Activity，否则使用Unity当前Activity
        if (gameActivity != null) {
            return gameActivity;
        }
        return UnityPlayer.currentActivity;
    }

    /**
     * 启动全民直播混流界面
     */
    private void startMixLiveView() {
        // After release the handler is null, so nothing is shown even though start has already
        // reported its code.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        MixVideoEntryBean mixVideoEntryBean = new MixVideoEntryBean();
                        GlobalConfig globalConfig = Globals.getGlobalConfigSafe();
                        mixVideoEntryBean.setWebVideoUrl(globalConfig.quanminLiveUrl);
                        mixVideoEntryBean.setLaunchType(globalConfig.quanminLiveWebLaunch ? 1 : 2);
                        mixVideoEntryBean.setChannelList(Globals.getChannelInfo());

                        if (videoMixView == null) {
                            videoMixView = new VideoMixView(getActivity());
                        }

                        ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
                        // setData runs only when the view is not yet attached; a repeated start
                        // while it is still attached just restarts the existing content.
                        if (decorView.indexOfChild(videoMixView) == -1) {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            decorView.addView(videoMixView, params);
                            videoMixView.setData(mixVideoEntryBean);
                        }

                        videoMixView.start();
                    } catch (Throwable e) {
                        // Failures here are only logged, because startCallback was already sent.
                        TMELog.e(TAG, "show err : " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns the sendUnity result for startCallback. Every path sets processState to STATE_START,
     * failures included.
     */
    public int start(String params) {
        Log.d(TAG, "start");
        try {
            // 如果未传配置
            if (TextUtils.isEmpty(params)) {
                // Empty params report 3 without touching errorCode.
                return handleStartCode(3); // 数据不完整
            }

            JSONObject data = new JSONObject(params);
            int sourceType = TMEJSONObject.optStringToInt(data, "sourceType", 0);

            // 初始化之后的流程，重置错误码后重新校验配置
            if (processState > STATE_INIT) {
                errorCode = initCode;
            }
            available(sourceType); // 有容错，免得初始化以后没有可用性校验

            // 如果不可用，返回错误
            if (errorCode != 0) {
                return handleStartCode(errorCode);
            }

            // 全民直播
            if (sourceType == 1001) {
                // Stores the view position in the global game bean, which the next line validates.
                GameBean.parseViewPosition(data);

                // 接收到的视图位置信息错误，直接报错
                if (Globals.getGameBeanSafe().isViewWidthInValid() || Globals.getGameBeanSafe().isViewHeightInValid()) {
                    return handleStartCode(19); // 视图位置错误
                }

                // Posted to the main thread, so Unity receives startCallback before the view
                // appears.
                startMixLiveView(); // 启动直播混流界面
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return handleStartCode(5); // 数据格式错误
        }
        // Reached only for source 1001 after every check passed, so errorCode is 0 here.
        return handleStartCode(errorCode);
    }

    private int handleStartCode(int code) {
        processState = STATE_START;

        // 发送回Unity
        return Globals.sendUnity("startCallback", code);
    }

    /**
     * Always reports 0; the view is stopped later on the main thread.
     */
    public int stop() {
        TMELog.d(TAG, "stop");
        if (videoMixView != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    videoMixView.stop();
                }
            });
        }

        processState = STATE_STOP;
        // 发送回Unity
        return Globals.sendUnity("stopCallback", 0);
    }

    /**
     * Removes the view from the decor view and destroys its content, but keeps the videoMixView
     * reference. A later start therefore reattaches the same object and calls setData again.
     */
    public int exit() {
        TMELog.d(TAG, "exit");
        if (videoMixView != null && handler != null && getActivity() != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
                        if(decorView.indexOfChild(videoMixView) != -1){
                            decorView.removeView(videoMixView);
                            if(videoMixView != null){
                                videoMixView.onDestroyed();
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

        }


        // 状态刷新
        processState = STATE_EXIT;
        // 发送回Unity
        return Globals.sendUnity("exitCallback", 0);
    }

    /**
     * Runs only when the Unity Activity is destroyed. exit still sends exitCallback to Unity
     * before the references are cleared.
     */
    private void release() {
        try {
            TMELog.d(TAG, "release");
            if(getActivity() != null){
                getActivity().getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
            }

            exit(); // 先执行退出

            // 清除对象引用
            videoMixView = null;
            handler = null;
            videoMixMgr = null;

            // 至此所有状态重置
            processState = STATE_NULL;

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 这里监听的是 Unity Activity 的生命周期
     */
    private final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        // Creation and saved-state events need no handling; only the start, resume, pause, stop
        // and destroy events are used.
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            TMELog.d(TAG, "onActivityStarted.");
            // Forwards nothing until startMixLiveView has created the view.
            if ((isUnityActivity(activity)) && videoMixView != null) {
                videoMixView.onStarted();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            TMELog.d(TAG, "onActivityResumed.");
            if ((isUnityActivity(activity)) && videoMixView != null) {
                videoMixView.onResumed();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            TMELog.d(TAG, "onActivityPaused.");
            if ((isUnityActivity(activity)) && videoMixView != null) {
                videoMixView.onPaused();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            TMELog.d(TAG, "onActivityStopped.");
            if ((isUnityActivity(activity)) && videoMixView != null) {
                videoMixView.onStopped();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            TMELog.d(TAG, "onActivityDestroyed.");
            // Destroying the tracked Activity tears down the whole manager, including its
            // registration.
            if ((isUnityActivity(activity))) {
                // 处理Activity销毁的清扫逻辑
                release();
            }
        }

        // Returns false before init has recorded the class name.
        private boolean isUnityActivity(Activity activity) {
            if (activity != null && unityActivityName != null) {
                return activity.getComponentName().getClassName().equals(unityActivityName);
            }
            return false;
        }
    };

}
