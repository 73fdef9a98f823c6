/*
 * Bridges the float process and the game process over AIDL. On creation it binds to
 * BSSGGameAidlService and keeps the game-side interface in a static field; once connected it calls
 * onServiceConnected on the game side, which starts BSSGCoreService with OP_DO_INIT. Its own
 * binder lets the game side toggle float views, report exported attachments, pass foreground and
 * background changes and touches, and ask for release, mostly by delegating to BSSGCoreService's
 * static methods. Losing the connection, or a release request, ends the process unless
 * BSSGUtil.isMainProcess() is true.
 */
package com.tencent.bugsubmit.sgame.core.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.view.MotionEvent;

import com.tencent.bugsubmit.sgame.IBSSGBugSubmitAidlInterface;
import com.tencent.bugsubmit.sgame.IBSSGGameAidlInterface;
import com.tencent.bugsubmit.sgame.core.BSSGFloatViewManager;
import com.tencent.bugsubmit.sgame.util.BSSGLog;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

public class BSSGFloatAidlService extends Service {

    private static final String TAG = "BSSGFloatAidlService";

    /**
     * Set on connect and cleared on disconnect, on binding death and in onDestroy; other code
     * reaches it through getGameService.
     */
    private static IBSSGGameAidlInterface mGameService;

    /**
     * Held statically so that reconnect binds with the same connection object that onCreate used.
     */
    private static final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mGameService = IBSSGGameAidlInterface.Stub.asInterface(service);
            try {
                mGameService.onServiceConnected();
            } catch (RemoteException e) {
                BSSGLog.e(e);
            }
            BSSGLog.i(TAG, "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            BSSGLog.e(TAG, "onServiceDisconnected");
            mGameService = null;
            killFloatProcess();
        }

        @Override
        public void onBindingDied(ComponentName name) {
            BSSGLog.e(TAG, "onBindingDied");
            mGameService = null;
            killFloatProcess();
        }

    };

    private final IBSSGBugSubmitAidlInterface.Stub mBinder = new IBSSGBugSubmitAidlInterface.Stub() {

        @Override
        public void toggleFloatWindow(boolean showScreenshotBtn) {
            BSSGCoreService.toggleFloatWindow(showScreenshotBtn);
        }

        @Override
        public void onAttachmentExportSucceed(String[] exportPaths, String reportDir) {
            // Goes through getNetworkAPIManager, so before OP_DO_INIT the result lands on a fresh,
            // unstored manager.
            BSSGCoreService.getNetworkAPIManager().onAttachmentExportSucceed(exportPaths, reportDir);
        }

        @Override
        public void onAppForeground() {
            BSSGCoreService.onAppForeground();
        }

        @Override
        public void onAppBackground() {
            BSSGCoreService.onAppBackground();
        }

        @Override
        public void onTouch(MotionEvent motionEvent) {
            BSSGFloatViewManager floatViewManager = BSSGCoreService.getFloatViewManager();
            if (null != floatViewManager) {
                floatViewManager.performTouch(motionEvent);
            }
        }

        @Override
        public void release() {
            killFloatProcess();
        }

    };

    /**
     * Ends the float process, which runs on its own; in the game's process (a host that runs
     * everything in one) it only logs.
     */
    private static void killFloatProcess() {
        if (BSSGUtil.isMainProcess()) {
            BSSGLog.i(TAG, "not in a process of its own, so the float process is not ended");
            return;
        }
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BSSGLog.i(TAG, "启动游戏进程服务");
        Intent gameServiceIntent = new Intent(this, BSSGGameAidlService.class);
        bindService(gameServiceIntent, mConnection, Service.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindService(mConnection);
        mGameService = null;
    }

    /**
     * Probes the binder with getScreenHeight before returning it. A dead game process raises
     * RemoteException, and a connection that was never made or was cleared gives a
     * NullPointerException. In both cases the float views are hidden and null is returned, so
     * callers must expect null.
     */
    public static IBSSGGameAidlInterface getGameService() {
        try {
            mGameService.getScreenHeight();
        } catch (RemoteException remoteException) {
            BSSGLog.e(TAG, "游戏进程已不存在");
            BSSGCoreService.getFloatViewManager().hideAllFloatView();
            BSSGCoreService.getFloatViewManager().hideMainFloatView();
            return null;
        } catch (NullPointerException nullPointerException) {
            BSSGLog.e(TAG, "游戏进程已不存在");
            BSSGCoreService.getFloatViewManager().hideAllFloatView();
            BSSGCoreService.getFloatViewManager().hideMainFloatView();
            return null;
        }
        return mGameService;
    }

    /**
     * Uses the running core service as the Context and does nothing when that service is not
     * alive.
     */
    private static void reconnect() {
        Context context = BSSGCoreService.bssgCoreService;
        if (context == null) {
            return;
        }
        Intent gameServiceIntent = new Intent(context, BSSGGameAidlService.class);
        context.bindService(gameServiceIntent, mConnection, Service.BIND_AUTO_CREATE);
    }

}
