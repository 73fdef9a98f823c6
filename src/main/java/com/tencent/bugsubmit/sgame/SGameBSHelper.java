/*
 * Static entry point through which a game drives a bug-report helper that runs in bound and
 * started services. init records paths and config, then either calls doInit or, without the needed
 * permissions, only starts screenshot observation. doInit binds the float service and starts the
 * core service with those values, and registers lifecycle callbacks. The connection callback
 * stores the remote interface in mBugSubmitService, which every other method reads and which
 * getBugSubmitService refills by restarting the services. release reverses the setup and clears
 * mIsInited so init can run again. init, release, toggleFloatWindow and OnAttachmentExportSucceed
 * post their work through BSSGUtil.runOnUiThread.
 */
package com.tencent.bugsubmit.sgame;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugsubmit.sgame.bean.BSSGMedia;
import com.tencent.bugsubmit.sgame.core.BSSGConfigManager;
import com.tencent.bugsubmit.sgame.core.BSSGGestureMaskHelper;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.core.service.BSSGFloatAidlService;
import com.tencent.bugsubmit.sgame.core.service.BSSGGameAidlService;
import com.tencent.bugsubmit.sgame.ui.dialog.BSSGPermissionInitialDialog;
import com.tencent.bugsubmit.sgame.ui.submit.BSSGPageCreateBug;
import com.tencent.bugsubmit.sgame.util.BSSGDirUtil;
import com.tencent.bugsubmit.sgame.util.BSSGGameUtil;
import com.tencent.bugsubmit.sgame.util.BSSGLifecycleListener;
import com.tencent.bugsubmit.sgame.util.BSSGLog;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class SGameBSHelper {

    /**
     * Set on connect and cleared on disconnect or release; null means calls cannot be forwarded
     * until a reconnect completes.
     */
    public static IBSSGBugSubmitAidlInterface mBugSubmitService;
    /**
     * Visibility recorded while the helper is not inited or no service is bound;
     * onServiceConnected pushes it to the service.
     */
    private static final AtomicBoolean mIsFloatViewVisible = new AtomicBoolean(false);
    /**
     * Set at the end of init in both permission branches and cleared at the end of release.
     */
    private static final AtomicBoolean mIsInited = new AtomicBoolean(false);

    private static final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BSSGLog.i("IBSSGBugSubmitAidlInterface", "onServiceConnected");
            mBugSubmitService = IBSSGBugSubmitAidlInterface.Stub.asInterface(service);
            try {
                // Sends the recorded visibility, false unless a caller recorded one, to the newly
                // bound service.
                mBugSubmitService.toggleFloatWindow(mIsFloatViewVisible.get());
            } catch (RemoteException e) {
                BSSGLog.e(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped; the next getBugSubmitService call restarts the
            // services through reconnect.
            mBugSubmitService = null;
            BSSGLog.i("IBSSGBugSubmitAidlInterface", "onServiceDisconnected");
        }
    };

    /**
     * Foreground and background changes are forwarded only while a service is bound; changes that
     * happen while none is bound are not forwarded.
     */
    private static final BSSGLifecycleListener mLifecycleListener =
            new BSSGLifecycleListener(new BSSGLifecycleListener.OnAppForegroundBackgroundListener() {
        @Override
        public void onAppForeground() {
            if (mBugSubmitService != null) {
                try {
                    mBugSubmitService.onAppForeground();
                } catch (RemoteException e) {
                    BSSGLog.e(e);
                }
            }
        }

        @Override
        public void onAppBackground() {
            if (mBugSubmitService != null) {
                try {
                    mBugSubmitService.onAppBackground();
                } catch (RemoteException e) {
                    BSSGLog.e(e);
                }
            }
        }
    });

    /**
     * Latest config given to init, empty until then; startService copies it into the core
     * service's start intent.
     */
    private static String mConfig = "";
    private static final String TAG = "SGameBSHelper";

    /**
     * The one gesture helper; it wraps the game window's callback once, however often doInit runs.
     */
    private static BSSGGestureMaskHelper mGestureMaskHelper;

    /**
     * Keeps the config given before, if any.
     */
    public static void init(IUserAction action, String rootPath, String gameInfoFilePath, String reportInfoFilePath) {
        init(action, rootPath, gameInfoFilePath, reportInfoFilePath, mConfig);
    }

    /**
     * Returns at once; the work runs in a runOnUiThread task. When a game activity exists, config
     * and paths are stored on every call before the already-inited check, so a repeated init still
     * updates what later startService calls send. Without an activity nothing is stored.
     */
    public static void init(IUserAction action, String rootPath, String gameInfoFilePath, String reportInfoFilePath, String config) {
        BSSGUtil.runOnUiThread(() -> {
            try {
                Activity activity = BSSGGameUtil.getCurrentGameActivity();
                if (activity == null) {
                    Log.e(TAG, "activity is null");
                    return;
                }
                mConfig = config;
                BSSGDirUtil.storageRootPath = rootPath;
                BSSGDirUtil.gameInfoFilePath = gameInfoFilePath;
                BSSGDirUtil.reportInfoFilePath = reportInfoFilePath;
                BSSGLog.init();
                BSSGLog.i(TAG, "开始初始化提单助手");

                // As in the core service, an empty config leaves the config manager as it is.
                if (!TextUtils.isEmpty(config)) {
                    BSSGConfigManager.Companion.init(config);
                }

                if (mIsInited.get()) {
                    BSSGLog.i(TAG, "提单助手已初始化过");
                    BSSGUtil.showToast("提单助手已初始化过");
                    return;
                }
                BSSGGameAidlService.userAction = action;
                // Without permissions no service starts here; toggleFloatWindow later shows the
                // permission dialog.
                boolean permission = BSSGUtil.checkNecessaryPermissions();
                BSSGLog.i(TAG, "init hasNecessaryPermission=" + permission);
                if (permission) {
                    doInit(activity, false, null);
                } else {
                    BSSGGameAidlService.startObserveScreenshot();
                }
                // Set in both branches, so a later toggleFloatWindow goes past its pre-init check
                // to the permission check instead of only recording visibility.
                mIsInited.set(true);
            } catch (Exception e) {
                Log.e(TAG, "初始化提单助手失败，cause=" + e);
                BSSGLog.e(TAG, "初始化提单助手失败，cause=" + e);
            }
        });
    }

    public static void release() {
        BSSGUtil.runOnUiThread(() -> {
            Activity activity = BSSGGameUtil.getCurrentGameActivity();
            if (activity == null) {
                Log.e(TAG, "activity is null");
                return;
            }
            try {
                // The remote release and service stops happen only while bound; a RemoteException
                // skips the rest of this block, but the remaining cleanup below still runs.
                if (mBugSubmitService != null) {
                    toggleFloatWindow(false);
                    mBugSubmitService.release();
                    activity.stopService(new Intent(activity, BSSGCoreService.class));
                    activity.stopService(new Intent(activity, BSSGFloatAidlService.class));
                    mBugSubmitService = null;
                }
            } catch (RemoteException e) {
                BSSGLog.e(TAG, "release float process failed,cause=" + e.getMessage());
            }
            try {
                // Attempted even when nothing is bound; Android throws IllegalArgumentException
                // for an unregistered connection, which is logged and ignored.
                activity.getApplicationContext().unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                BSSGLog.e(TAG, "unbind float service failed,cause=" + e.getMessage());
            }
            BSSGGameAidlService.stopObserveScreenshot();
            BSSGGameAidlService.userAction = null;
            BSSGDirUtil.storageRootPath = "";
            BSSGDirUtil.gameInfoFilePath = "";
            BSSGDirUtil.reportInfoFilePath = "";
            // Both listeners were registered on the Application, so they are removed there.
            // Nulling the gesture helper lets the next doInit create a new one.
            activity.getApplication().unregisterActivityLifecycleCallbacks(mLifecycleListener);
            if (mGestureMaskHelper != null) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(mGestureMaskHelper);
                mGestureMaskHelper.release();
                mGestureMaskHelper = null;
            }
            mIsInited.set(false);
        });
    }

    /**
     * Binding and starting both return before the services are up; mBugSubmitService arrives later
     * through mConnection. The extras carry the paths and config as currently stored, so init must
     * have set them first.
     */
    public static void startService(Context context, boolean showMainFloatView, BSSGMedia cacheScreenshot) {
        BSSGLog.i(TAG, "startService");
        // Binding on the application context ties the connection to the app, not to one activity.
        context.getApplicationContext().bindService(new Intent(context, BSSGFloatAidlService.class), mConnection,
                Context.BIND_AUTO_CREATE);
        Intent coreStartIntent = new Intent(context, BSSGCoreService.class);
        coreStartIntent.putExtra("op", BSSGCoreService.OP_INIT);
        coreStartIntent.putExtra("showMainFloatView", showMainFloatView);
        coreStartIntent.putExtra("cacheScreenshot", cacheScreenshot);
        coreStartIntent.putExtra("storageRootPath", BSSGDirUtil.storageRootPath);
        coreStartIntent.putExtra("gameInfoFilePath", BSSGDirUtil.gameInfoFilePath);
        coreStartIntent.putExtra("reportInfoFilePath", BSSGDirUtil.reportInfoFilePath);
        coreStartIntent.putExtra("config", mConfig);
        // From Android O, a service started in the background must use startForegroundService and
        // then call startForeground itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(coreStartIntent);
        } else {
            context.startService(coreStartIntent);
        }
    }

    /**
     * The lifecycle listener and the gesture helper are registered once, however often this runs
     * (init, the permission dialog, the save toast).
     */
    public static void doInit(Activity activity, boolean showMainFloatView, BSSGMedia cacheMedia) {
        BSSGLog.i(TAG, "doInit showMainFloatView=" + showMainFloatView + " cacheMedia=" + cacheMedia);
        // Unlike the listeners, the services are bound and started again on every call.
        startService(activity, showMainFloatView, cacheMedia);
        // Unregistering first means repeated calls leave exactly one registration.
        activity.getApplication().unregisterActivityLifecycleCallbacks(mLifecycleListener);
        activity.getApplication().registerActivityLifecycleCallbacks(mLifecycleListener);
        if (mGestureMaskHelper == null) {
            mGestureMaskHelper = new BSSGGestureMaskHelper();
            activity.getApplication().registerActivityLifecycleCallbacks(mGestureMaskHelper);
        }
    }

    /**
     * A missing global context ends the call with a toast. Otherwise a commonExecutors task zips
     * the log directory into a file in the cache directory, opens a share for it and shows its
     * path in a toast.
     */
    public static void exportLog() {
        BSSGLog.i(TAG, "开始导出日志");
        Context context = BSSGUtil.getGlobalContext();
        if (context == null) {
            BSSGUtil.showToast("导出提单助手日志失败，原因: context is null");
            return;
        }
        BSSGUtil.commonExecutors.execute(() -> {
            String logDir = BSSGDirUtil.getLogDir(context);
            String cacheDir = BSSGDirUtil.getCacheDir(context);
            File zipFile = new File(cacheDir, BSSGDirUtil.createLogExportFileName());
            BSSGDirUtil.zipFolder(logDir, zipFile.getAbsolutePath());
            BSSGDirUtil.shareFile(context, zipFile);
            BSSGUtil.showToast("日志文件已保存到:" + zipFile.getAbsolutePath());
        });
    }

    /**
     * Callbacks supplied by the game; init stores them in BSSGGameAidlService.userAction and
     * release clears them.
     */
    public interface IUserAction {
        void onScreenshotTrigger(String filePath);
        void onVideoRecordTrigger(String filePath);
        void onDeleteResource(String filePath);
        void onSubmitPageOpen();
        void onAttachmentsExport(String filePath, String extraInfo);
    }

    /**
     * Before init the value is only recorded. Without permissions the dialog is shown with the
     * requested visibility. With a bound service the call is forwarded. Otherwise the value is
     * recorded for replay: for example, toggleFloatWindow(true) with the service lost starts
     * reconnect, and onServiceConnected later sends true.
     */
    public static void toggleFloatWindow(boolean visible) {
        BSSGUtil.runOnUiThread(() -> {
            try {
                BSSGLog.i("toggleFloatWindow", "visible=" + visible);
                if (!mIsInited.get()) {
                    mIsFloatViewVisible.set(visible);
                    return;
                }
                boolean permission = BSSGUtil.checkNecessaryPermissions();
                BSSGLog.i("toggleFloatWindow", "hasNecessaryPermission=" + permission);
                if (!permission) {
                    try {
                        BSSGPermissionInitialDialog.show(visible, null);
                    } catch (Exception e) {
                        BSSGUtil.showToast("提单助手初始化失败，原因: " + e.getMessage());
                        BSSGLog.e(e);
                    }
                    return;
                }
                // A null result means reconnect has already been asked to start the services; the
                // binding completes later, so the visibility is recorded.
                if (getBugSubmitService() != null) {
                    getBugSubmitService().toggleFloatWindow(visible);
                } else {
                    mIsFloatViewVisible.set(visible);
                }
            } catch (Exception e) {
                BSSGUtil.showToast("显示提单助手弹窗失败，原因: " + e.getMessage());
                BSSGLog.e(e);
            }
        });
    }

    /**
     * If no service is bound even after the reconnect attempt, the paths are dropped. A failed
     * forward shows a toast and, when the create-bug page is open, marks its submit as failed.
     */
    public static void OnAttachmentExportSucceed(String[] filePathArr, String fileType) {
        BSSGUtil.runOnUiThread(() -> {
            if (getBugSubmitService() != null) {
                try {
                    BSSGLog.i(TAG, "OnAttachmentExportSucceed, extraInfo=" + fileType + " filePathArr=" + Arrays.toString(filePathArr));
                    getBugSubmitService().onAttachmentExportSucceed(filePathArr, fileType);
                } catch (Exception e) {
                    String msg = "导出附件信息失败，原因: " + e.getMessage();
                    BSSGUtil.showToast(msg);
                    BSSGPageCreateBug pageCreateBug = BSSGPageCreateBug.getSelf();
                    if (pageCreateBug != null) {
                        pageCreateBug.onSubmitFailed(msg);
                    }
                    BSSGLog.e(e);
                }
            }
        });
    }

    /**
     * The connection arrives later through onServiceConnected, so the call that triggers reconnect
     * normally still returns null.
     */
    public static IBSSGBugSubmitAidlInterface getBugSubmitService() {
        if (mBugSubmitService == null) {
            reconnect();
        }
        return mBugSubmitService;
    }

    /**
     * Without a current game activity nothing happens. Otherwise the full startService runs with
     * the main float view shown and no cached screenshot, which sends the init op to the core
     * service again.
     */
    private static void reconnect() {
        Activity activity = BSSGGameUtil.getCurrentGameActivity();
        if (activity == null) {
            return;
        }
        startService(activity, true, null);
    }
}
