/*
 * Obtains the user's screen-capture consent for recording and reuses it. prepare either reports
 * success at once or opens the system capture prompt through BSSGUtil.startActivityForResult. It
 * reports success at once only below Android 14, when consent was granted earlier and the device
 * model is not in mWhiteList. A granted result is stored in mResultCode and mResultData, and
 * createMediaProjection turns that pair into a MediaProjection. On refusal the user sees a toast
 * and the main floating view is shown again.
 */
package com.tencent.bugsubmit.sgame.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

import com.tencent.bugsubmit.sgame.IBSSGOnActivityResultAidlCallback;
import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.api.IBSSGCallback;
import com.tencent.bugsubmit.sgame.core.BSSGFloatViewManager;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

// 录制屏幕用 工具类
public class BSSGScreenRecordUtil {

    // 是否已经申请到录屏权限
    private static final AtomicBoolean isPrepared = new AtomicBoolean(false);
    // startActivityForResult接口返回的resultCode
    private static int mResultCode;
    // startActivityForResult接口返回的data
    private static Intent mResultData;
    // 每次都需要重新申请录屏权限的机型
    private static final List<String> mWhiteList = Arrays.asList(
            "PEUM00",
            "PEEM00",
            "PGBM10",
            "PKB110",
            "23113RKC6C"
    );

    /**
     * 创建录屏 projection
     *
     * @return 录屏 projection
     */
    public static MediaProjection createMediaProjection(Context context) {
        // Reuses the stored result code and intent, so it needs a previously granted prepare call.
        MediaProjectionManager projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        return projectionManager.getMediaProjection(mResultCode, mResultData);
    }

    // 已经申请到过录屏权限，且机型不在名单里时，无需再申请权限
    private static boolean shouldNotRequestPermission() {
        // Build.MODEL must exactly match an entry in the list for the device to be asked again.
        return isPrepared.get() && !mWhiteList.contains(Build.MODEL);
    }

    /**
     * 录屏权限，申请并拿到录屏权限后才执行callback
     */
    public static void checkPermissionAndDo(IBSSGCallback<Object> callback) {
        // The callback runs only when consent is granted; on refusal the only reaction is what
        // requestRecordPermission already does.
        prepare(success -> {
            if (success) {
                callback.onCallback(null);
            }
        });
    }

    /**
     * 强制申请录屏权限
     * @param callback 返回是否打开录屏权限
     */
    public static void forcePrepare(IBSSGCallback<Boolean> callback) {
        // Clearing the flag makes shouldNotRequestPermission false, so the prompt appears even if
        // consent was granted before.
        isPrepared.set(false);
        prepare(callback);
    }

    /**
     * 提前申请录屏权限
     *
     * @param callback 返回是否打开录屏权限
     */
    public static void prepare(IBSSGCallback<Boolean> callback) {
        // From Android 14 on, the prompt is always shown and stored consent is never reused.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE && shouldNotRequestPermission()) {
            // 安卓14以下且无需再申请权限，则直接返回
            if (callback != null) {
                callback.onCallback(true);
            }
        } else {
            requestRecordPermission(callback);
        }
    }

    // 申请录屏权限
    private static void requestRecordPermission(IBSSGCallback<Boolean> callback) {
        // The system service is obtained from the running BSSGCoreService instance, so that
        // service must already exist.
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager)
                BSSGCoreService.bssgCoreService.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        BSSGUtil.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(),
                new IBSSGOnActivityResultAidlCallback.Stub() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // Only RESULT_OK stores the consent data; a refusal leaves any earlier
                        // stored pair and the isPrepared flag unchanged.
                        if (resultCode == Activity.RESULT_OK) {
                            mResultCode = resultCode;
                            mResultData = data;
                            isPrepared.set(true);
                            if (callback != null) {
                                callback.onCallback(true);
                            }
                        } else {
                            BSSGUtil.showToast(R.string.bssg_open_record_permission);
                            BSSGFloatViewManager floatViewManager = BSSGCoreService.getFloatViewManager();
                            if (floatViewManager != null) {
                                floatViewManager.showMainFloatView();
                            }
                            if (callback != null) {
                                callback.onCallback(false);
                            }
                        }
                    }
                });
    }
}
