/*
 * Exposes IBSSGGameAidlInterface from the game process to the float process. User triggers (submit
 * page, screenshot, video record, delete and attachment export) are passed on a background
 * executor to the static userAction callback. Requests that need an activity run on the UI thread:
 * starting the core service, activities for result and permission checks. Screen metric queries
 * and exportLog are answered directly on the binder thread. The class also owns one static
 * screenshot observer, started and stopped through static methods and stopped again in onDestroy.
 */
package com.tencent.bugsubmit.sgame.core.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.bugsubmit.sgame.IBSSGGameAidlInterface;
import com.tencent.bugsubmit.sgame.IBSSGOnActivityResultAidlCallback;
import com.tencent.bugsubmit.sgame.IBSSGOnPermissionRequestAidlCallback;
import com.tencent.bugsubmit.sgame.SGameBSHelper;
import com.tencent.bugsubmit.sgame.core.BSSGGameScreenShotObserver;
import com.tencent.bugsubmit.sgame.util.BSSGGameUtil;
import com.tencent.bugsubmit.sgame.util.BSSGLog;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BSSGGameAidlService extends Service {

    public static final String TAG = "BSSGGameAidlService";

    /**
     * Static, so one observer is shared by the static start and stop methods and outlives any
     * single service instance.
     */
    private static final BSSGGameScreenShotObserver mGameScreenshotObserver = new BSSGGameScreenShotObserver();

    /**
     * Read without a null check by every trigger below, so it must be assigned before the float
     * side sends any of them.
     */
    public static SGameBSHelper.IUserAction userAction;

    private final IBSSGGameAidlInterface.Stub mBinder = new IBSSGGameAidlInterface.Stub() {

        @Override
        public void onServiceConnected() {
            BSSGLog.i(TAG, "onServiceConnected");
            // Handshake sent by the float side once bound; it starts BSSGCoreService with
            // OP_DO_INIT from the current game activity, and with no activity the init is skipped
            // for this call.
            BSSGUtil.runOnUiThread(() -> {
                Activity activity = BSSGGameUtil.getCurrentGameActivity();
                if (activity == null) {
                    BSSGLog.e(TAG, "onServiceConnected Activity is  null");
                    return;
                }
                Intent startIntent = new Intent(activity.getApplication(), BSSGCoreService.class);
                startIntent.putExtra(BSSGCoreService.KEY_OP, BSSGCoreService.OP_DO_INIT);
                activity.startService(startIntent);
            });
        }

        @Override
        public void onSubmitPageOpen() {
            BSSGUtil.commonExecutors.execute(() -> {
                BSSGLog.i(TAG, "onSubmitPageOpen");
                userAction.onSubmitPageOpen();
            });
        }

        @Override
        public void onScreenshotTrigger(String gameInfo) {
            BSSGUtil.commonExecutors.execute(() -> {
                BSSGLog.i(TAG, "onScreenshotTrigger fileName=" + gameInfo);
                userAction.onScreenshotTrigger(gameInfo);
            });
        }

        @Override
        public void onVideoRecordTrigger(String gameInfo) {
            BSSGUtil.commonExecutors.execute(() -> {
                BSSGLog.i(TAG, "onVideoRecordTrigger fileName=" + gameInfo);
                userAction.onVideoRecordTrigger(gameInfo);
            });
        }

        @Override
        public void onDeleteResource(String gameInfo) {
            BSSGUtil.commonExecutors.execute(() -> {
                BSSGLog.i(TAG, "onDeleteResource fileName=" + gameInfo);
                userAction.onDeleteResource(gameInfo);
            });
        }

        @Override
        public void onAttachmentsExport(Map toggleGameEnv, String extraResult) {
            BSSGUtil.commonExecutors.execute(() -> {
                BSSGLog.i(TAG, "onAttachmentsExport toggleInfo=" + toggleGameEnv + " extraInfo=" + extraResult);
                List<String> toggleList = new ArrayList<>();
                // Each value is turned into text and counts as on only when it equals "true"
                // ignoring case; anything else, including null, gives "0". For example {fps=true,
                // log=false} becomes "fps,1;log,0", with pairs in the map's own iteration order.
                for (Object key : toggleGameEnv.keySet()) {
                    boolean toggle = Boolean.parseBoolean(toggleGameEnv.get(key) + "");
                    toggleList.add(key + "," + (toggle ? "1" : "0"));
                }
                String toggleGameInfo = String.join(";", toggleList);
                userAction.onAttachmentsExport(toggleGameInfo, extraResult);
            });
        }

        @Override
        public void startActivityForResult(Intent intent, IBSSGOnActivityResultAidlCallback callback) {
            BSSGUtil.runOnUiThread(() -> BSSGGameUtil.startActivityForResult(intent, callback));
        }

        @Override
        public void checkPermissionsAndDo(String[] permissions, IBSSGOnPermissionRequestAidlCallback callback) {
            BSSGUtil.runOnUiThread(() -> BSSGGameUtil.checkPermissionsAndDo(permissions, callback));
        }

        @Override
        public int getScreenHeight() {
            // Also serves as the liveness probe that BSSGFloatAidlService.getGameService calls
            // before handing out this binder.
            return BSSGGameUtil.getScreenHeight();
        }

        @Override
        public int getNavigationBarHeight() {
            return BSSGGameUtil.getNavigationBarHeight();
        }

        @Override
        public boolean isNavigationAtBottom() {
            return BSSGGameUtil.isNavigationAtBottom();
        }

        @Override
        public void exportLog() {
            // Unlike the triggers above, this runs on the calling binder thread rather than on the
            // executor.
            SGameBSHelper.exportLog();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public static void startObserveScreenshot() {
        mGameScreenshotObserver.startObserve();
    }

    public static void stopObserveScreenshot() {
        mGameScreenshotObserver.stopObserve();
    }

    @Override
    public void onDestroy() {
        // Observation is stopped before the framework's own teardown runs.
        mGameScreenshotObserver.stopObserve();
        super.onDestroy();
    }

}
