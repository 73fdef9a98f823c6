/*
 * Runs the helper as a foreground service that keeps its managers in static fields and acts on the
 * "op" extra of each start intent. OP_INIT stores paths and config into BSSGDirUtil,
 * BSSGConfigManager, logging and reporting, and remembers the show-main-view flag and a cached
 * screenshot. OP_DO_INIT then builds the float view, network, screen record and screenshot
 * managers on the UI thread from those values, so OP_INIT must reach this instance first. OP_RESET
 * and onDestroy drop the managers again. The static trigger methods forward user actions to the
 * game process through BSSGFloatAidlService on a background executor.
 */
package com.tencent.bugsubmit.sgame.core.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.bean.BSSGMedia;
import com.tencent.bugsubmit.sgame.core.BSSGConfigManager;
import com.tencent.bugsubmit.sgame.core.BSSGFloatViewManager;
import com.tencent.bugsubmit.sgame.core.BSSGNetworkAPIManager;
import com.tencent.bugsubmit.sgame.core.BSSGScreenRecordManager;
import com.tencent.bugsubmit.sgame.core.BSSGScreenShotObserver;
import com.tencent.bugsubmit.sgame.core.BSSGSourceManager;
import com.tencent.bugsubmit.sgame.ui.edit.BSSGMediaEditView;
import com.tencent.bugsubmit.sgame.util.BSSGDirUtil;
import com.tencent.bugsubmit.sgame.util.BSSGLog;
import com.tencent.bugsubmit.sgame.util.BSSGReportUtil;
import com.tencent.bugsubmit.sgame.util.BSSGScreenRecordUtil;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

// 内核服务，所有核心功能管理
public class BSSGCoreService extends Service {
    public static final String TAG = "BSSGCoreService";

    /**
     * 操作：初始化
     */
    public static final int OP_INIT = 0;


    /**
     * 真初始化
     */

    public static final int OP_DO_INIT = 1;


    /**
     * 重置
     */
    public static final int OP_RESET = 2;

    /**
     * 操作
     */
    public static final String KEY_OP = "op";

    /**
     * 存储目录
     */
    public static final String KEY_STORAGE_ROOT_PATH = "storageRootPath";

    /**
     * 游戏信息文件地址
     */
    public static final String KEY_GAME_INFO_FILE_PATH = "gameInfoFilePath";

    /**
     * 上报信息文件地址
     */
    public static final String KEY_REPORT_INFO_FILE_PATH = "reportInfoFilePath";

    /**
     * 打开主悬浮窗
     */
    public static final String KEY_SHOW_MAIN_FLOAT_VIEW = "showMainFloatView";

    /**
     * 缓存的截图
     */
    public static final String KEY_CACHE_SCREENSHOT = "cacheScreenshot";

    /**
     * 配置文件
     */
    public static final String KEY_CONFIG = "config";

    /**
     * 初始化状态
     */
    private static final AtomicBoolean mInited = new AtomicBoolean(false);

    /**
     * 悬浮窗管理器
     */
    private static BSSGFloatViewManager mFloatViewManager;

    /**
     * 网络API管理器
     */
    private static BSSGNetworkAPIManager mNetworkAPIManager;

    /**
     * 录屏管理器
     */
    private static BSSGScreenRecordManager mScreenRecordManager;

    /**
     * 截屏监听器
     */
    private static BSSGScreenShotObserver mScreenShotObserver;

    /**
     * Points to the running instance from onCreate until onDestroy; BSSGFloatAidlService.reconnect
     * uses it as its Context and does nothing while it is null.
     */
    public static BSSGCoreService bssgCoreService;

    /**
     * Written only by OP_INIT and read by doInit; if OP_DO_INIT comes without an earlier OP_INIT
     * on this instance it stays false and the main float view is not shown.
     */
    private boolean mShowMainFloatView = false;

    /**
     * Filled by OP_INIT (null when the extra is absent) and consumed once by doInit, which clears
     * it after opening the edit page so a later init does not open it again.
     */
    private BSSGMedia mCacheMedia = null;


    @Override
    public void onCreate() {
        super.onCreate();
        bssgCoreService = this;
        // Started with startForegroundService, so it must enter the foreground.
        showNotification();

        // The crash guards below end the process, so they are for the float process of their own
        // only, never for the game's process.
        if (BSSGUtil.isMainProcess()) {
            // In the main process the method ends here, after entering the foreground, so neither
            // crash guard below is installed.
            return;
        }
        // Runs a nested Looper.loop() inside a posted message, so the main queue keeps being
        // served from here and any Throwable thrown by a later main-thread message surfaces in the
        // catch below. That catch logs it, waits one second and ends the process; only if the
        // sleep is interrupted is the kill skipped, and the while loop starts the nested loop
        // again.
        new Handler(this.getMainLooper()).post(() -> {
            while (true) {
                try {
                    Looper.loop();
                } catch (Throwable e) {
                    // 记录异常日志
                    final String msg = e.getMessage();
                    Log.e(TAG, "主线程异常：" + msg);
                    BSSGLog.e(TAG, "主线程异常：" + msg);
                    BSSGLog.e(TAG, e);
                    try {
                        // 睡眠1000毫秒
                        Thread.sleep(1000);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    } catch (InterruptedException exception) {
                    }
                }
            }

        });
        // Handles uncaught errors of threads without a handler of their own; main-thread errors
        // are normally caught by the nested loop above first. The logging, the one-second sleep
        // and the kill are all posted to the main thread, so the sleep blocks that thread rather
        // than the failing one.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            // getMessage() may be null, in which case the logs read "null".
            String msg = error.getMessage();
            new Handler(Looper.getMainLooper()).post(() -> {
                Log.e(TAG, "子线程异常：" + msg);
                BSSGLog.e(TAG, "子线程异常：" + msg);
                BSSGLog.e(TAG, error);
                try {
                    // 睡眠1000毫秒
                    Thread.sleep(1000);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                } catch (InterruptedException e) {
                }
            });
        });
    }

    /**
     * The channel id doubles as the source of the notification id through hashCode(), so each call
     * uses the same id and replaces the same foreground notification.
     */
    private void showNotification() {
        String channelId = "bssg_core";
        Notification.Builder builder;
        // Notification channels exist only from API 26; older systems build the notification
        // without one. IMPORTANCE_LOW shows it without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.bssg_bugsubmit), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, channelId);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setContentTitle(getString(R.string.bssg_bugsubmit))
                .setSmallIcon(R.drawable.bssg_notification)
                .build();
        startForeground(channelId.hashCode(), notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The managers are released before the static instance reference is cleared.
        reset();
        bssgCoreService = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no op, so it goes straight to the default handling.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }
        // A missing op reads as -1, which matches no case below, so the command is only logged.
        int op = intent.getIntExtra(KEY_OP, -1);
        BSSGLog.i(TAG, "onStartCommand op=" + op);
        switch (op) {
            case OP_INIT:
                //存储目录地址，游戏侧上报内容文件地址，子项目侧上报内容文件地址
                String storageRootPath = intent.getStringExtra(KEY_STORAGE_ROOT_PATH);
                String gameInfoFilePath = intent.getStringExtra(KEY_GAME_INFO_FILE_PATH);
                String reportInfoFilePath = intent.getStringExtra(KEY_REPORT_INFO_FILE_PATH);
                String config = intent.getStringExtra(KEY_CONFIG);
                // The config is applied only when non-empty, so a missing or empty extra leaves
                // BSSGConfigManager as it was.
                if (null != config && !TextUtils.isEmpty(config)){
                    BSSGConfigManager.Companion.init(config);
                }
                mShowMainFloatView = intent.getBooleanExtra(KEY_SHOW_MAIN_FLOAT_VIEW, false);
                mCacheMedia = (BSSGMedia) intent.getSerializableExtra(KEY_CACHE_SCREENSHOT);
                BSSGLog.i(TAG, "OP_INIT storageRootPath=" + storageRootPath +
                        " gameInfoFilePath=" + gameInfoFilePath + " reportInfoFilePath=" +
                        reportInfoFilePath + " mShowMainFloatView=" + mShowMainFloatView + " mCacheMedia=" + mCacheMedia);
                // OP_INIT builds no managers; it only stores paths and prepares logging and
                // reporting, and the managers wait for OP_DO_INIT.
                BSSGDirUtil.storageRootPath = storageRootPath;
                BSSGDirUtil.gameInfoFilePath = gameInfoFilePath;
                BSSGDirUtil.reportInfoFilePath = reportInfoFilePath;
                BSSGLog.init();
                BSSGReportUtil.init(reportInfoFilePath);
                break;
            case OP_DO_INIT:
                BSSGLog.i(TAG, "OP_DO_INIT");
                doInit();
                break;
            case OP_RESET:
                BSSGLog.i(TAG, "OP_RESET");
                reset();
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns at once when a previous run has completed; otherwise every step is posted to the UI
     * thread, since the float views are created there.
     */
    private void doInit() {
        if (mInited.get()) {
            return;
        }
        BSSGUtil.runOnUiThread(() -> {
            try {
                BSSGLog.i(TAG, "提单助手开始初始化 mShowMainFloatView=" + mShowMainFloatView + " mCacheMedia=" + mCacheMedia);
                mFloatViewManager = new BSSGFloatViewManager();
                mFloatViewManager.init(this);
                // The main float view and recording preparation happen only when all necessary
                // permissions are granted and the flag is set; without them the managers below are
                // still created but nothing is shown.
                if (BSSGUtil.checkNecessaryPermissions()) { //必要权限都允许
                    if (mShowMainFloatView) {
                        mFloatViewManager.showMainFloatView();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            //录屏初始化
                            BSSGScreenRecordUtil.prepare(null);
                        }
                    }
                }
                mNetworkAPIManager = new BSSGNetworkAPIManager();
                // The screen record manager is built only on API 21 or later; below that
                // mScreenRecordManager stays null and getScreenRecordManager hands out a fresh
                // instance on every call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mScreenRecordManager = new BSSGScreenRecordManager();
                }
                mScreenShotObserver = new BSSGScreenShotObserver();
                mScreenShotObserver.startObserve();
                // The cached screenshot is wrapped in a one-element list and opened once in the
                // edit view, then cleared.
                if (mCacheMedia != null) {
                    ArrayList<BSSGMedia> list = new ArrayList<>();
                    list.add(mCacheMedia);
                    BSSGMediaEditView.launchForSubmit(this, list);
                    mCacheMedia = null;
                }
                // The resource check runs on the background executor so it does not hold up the UI
                // thread.
                BSSGUtil.commonExecutors.execute(BSSGSourceManager::checkResource);
                // Reached only when no step above threw; an exception is logged and leaves the
                // flag false, so a later OP_DO_INIT tries the whole setup again.
                mInited.set(true);
                BSSGLog.i(TAG, "提单助手初始化完成");
            } catch (Exception e) {
                BSSGLog.e(e);
            }
        });
    }

    /**
     * Drops the managers; a later OP_DO_INIT builds them again.
     */
    private void reset() {
        // Only the float view manager has a release step here; the other three are simply dropped.
        if (mFloatViewManager != null) {
            mFloatViewManager.release();
        }
        mFloatViewManager = null;
        mNetworkAPIManager = null;
        mScreenRecordManager = null;
        mScreenShotObserver = null;
        mInited.set(false);
    }

    /**
     * This getter and the three below never return null: before doInit, or after reset, each call
     * returns a new instance that is not stored, so anything set on it is lost on the next call.
     */
    public static BSSGFloatViewManager getFloatViewManager() {
        if (mFloatViewManager == null) {
            return new BSSGFloatViewManager();
        }
        return mFloatViewManager;
    }

    public static BSSGNetworkAPIManager getNetworkAPIManager() {
        if (mNetworkAPIManager == null) {
            return new BSSGNetworkAPIManager();
        }
        return mNetworkAPIManager;
    }

    public static BSSGScreenRecordManager getScreenRecordManager() {
        if (mScreenRecordManager == null) {
            return new BSSGScreenRecordManager();
        }
        return mScreenRecordManager;
    }

    public static BSSGScreenShotObserver getScreenShotObserver() {
        if (mScreenShotObserver == null) {
            return new BSSGScreenShotObserver();
        }
        return mScreenShotObserver;
    }

    /**
     * Reads the field directly rather than through the getter, so before doInit or after reset the
     * toggle does nothing.
     */
    public static void toggleFloatWindow(boolean showScreenshotBtn) {
        BSSGUtil.runOnUiThread(() -> {
            if (mFloatViewManager != null) {
                if (showScreenshotBtn) {
                    mFloatViewManager.showAllFloatView();
                } else {
                    mFloatViewManager.hideAllFloatView();
                }
            }
        });
    }

    /**
     * Like toggleFloatWindow, this hook and onAppBackground do nothing while no float view manager
     * has been built.
     */
    public static void onAppForeground() {
        BSSGUtil.runOnUiThread(() -> {
            if (mFloatViewManager != null) {
                mFloatViewManager.onAppForeground();
            }
        });
    }

    public static void onAppBackground() {
        BSSGUtil.runOnUiThread(() -> {
            if (mFloatViewManager != null) {
                mFloatViewManager.onAppBackground();
            }
        });
    }

    /**
     * This method and the four after it make the binder call on the background executor so the
     * caller is not blocked. When getGameService returns null because the game process is gone,
     * the call throws a NullPointerException, which the catch logs.
     */
    public static void onSubmitPageOpen() {
        BSSGUtil.commonExecutors.execute(() -> {
            try {
                BSSGFloatAidlService.getGameService().onSubmitPageOpen();
            } catch (Exception e) {
                BSSGLog.e(e);
            }
        });
    }

    public static void onScreenshotTrigger(String gameInfo) {
        BSSGUtil.commonExecutors.execute(() -> {
            try {
                BSSGFloatAidlService.getGameService().onScreenshotTrigger(gameInfo);
            } catch (Exception e) {
                BSSGLog.e(e);
            }
        });
    }

    public static void onVideoRecordTrigger(String gameInfo) {
        BSSGUtil.commonExecutors.execute(() -> {
            try {
                BSSGFloatAidlService.getGameService().onVideoRecordTrigger(gameInfo);
            } catch (Exception e) {
                BSSGLog.e(e);
            }
        });
    }

    public static void onDeleteResource(String gameInfo) {
        BSSGUtil.commonExecutors.execute(() -> {
            try {
                BSSGFloatAidlService.getGameService().onDeleteResource(gameInfo);
            } catch (Exception e) {
                BSSGLog.e(e);
            }
        });
    }

    public static void exportLog() {
        BSSGUtil.commonExecutors.execute(() -> {
            try {
                BSSGFloatAidlService.getGameService().exportLog();
            } catch (Exception e) {
                BSSGLog.e(e);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so this service is only started and never bound.
        return null;
    }
}
