/*
 * Adds a full-screen permission prompt directly to the current game activity's decor view, without
 * opening a window, and lets the user grant overlay permission and the storage plus audio
 * permissions. Each grant button is enabled only while its permissions are missing and is
 * refreshed when the system returns. Once BSSGUtil.checkNecessaryPermissions passes, the prompt
 * removes itself and runs SDK initialisation with the float view flag and media kept from show.
 * Closing it early only shows a toast. A static flag stops a second prompt being added while one
 * is attached, and detaching the view clears that flag.
 */
package com.tencent.bugsubmit.sgame.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.bugsubmit.sgame.IBSSGOnActivityResultAidlCallback;
import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.SGameBSHelper;
import com.tencent.bugsubmit.sgame.bean.BSSGMedia;
import com.tencent.bugsubmit.sgame.util.BSSGGameUtil;
import com.tencent.bugsubmit.sgame.util.BSSGLog;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class BSSGPermissionInitialDialog extends FrameLayout {
    private static final String TAG = "BSSGPermissionInitialDialog";

    private final TextView mBtnFloatWindowPermission;
    private final TextView mBtnStorageAudioPermission;

    /**
     * Set by show and passed unchanged to SGameBSHelper.doInit when the prompt completes.
     */
    public boolean showMainFloatView = false;
    public BSSGMedia cacheMedia = null;

    /**
     * Set after the view is added and cleared only in onDetachedFromWindow, so it stays true for
     * as long as the prompt is in the decor view.
     */
    private static final AtomicBoolean misShowing = new AtomicBoolean(false);

    public static void show(boolean showMainFloatView, BSSGMedia cacheMedia) {
        BSSGLog.i(TAG, "显示授权弹窗，showMainFloatView=" + showMainFloatView + " cacheMedia=" + cacheMedia);
        // A second call while a prompt is attached is dropped, along with its showMainFloatView
        // and cacheMedia values.
        if (misShowing.get()) {
            return;
        }
        Activity curActivity = BSSGGameUtil.getCurrentGameActivity();
        if (curActivity == null) {
            return;
        }
        // The decor view is cast to a FrameLayout, and the MATCH_PARENT params make the prompt
        // cover the whole activity.
        FrameLayout decorViewGroup = (FrameLayout) curActivity.getWindow().getDecorView();
        BSSGPermissionInitialDialog bssgPermissionInitialDialog = new BSSGPermissionInitialDialog(curActivity);
        bssgPermissionInitialDialog.showMainFloatView = showMainFloatView;
        bssgPermissionInitialDialog.cacheMedia = cacheMedia;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        decorViewGroup.addView(bssgPermissionInitialDialog, layoutParams);

        misShowing.set(true);
    }

    public BSSGPermissionInitialDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.bssg_dialog_permission, this);
        view.findViewById(R.id.iv_close).setOnClickListener(v -> closePage(false));
        mBtnFloatWindowPermission = view.findViewById(R.id.btn_float_window_permission);
        mBtnStorageAudioPermission = view.findViewById(R.id.btn_storage_audio_record_permission);
        mBtnFloatWindowPermission.setEnabled(!hasFloatWindowPermission());
        mBtnFloatWindowPermission.setText(!hasFloatWindowPermission() ? getContext().getText(R.string.bssg_permission_open) : getContext().getText(R.string.bssg_permission_opened));
        mBtnStorageAudioPermission.setEnabled(!hasStoragePermission() || !hasAudioRecordPermission());
        mBtnStorageAudioPermission.setText(hasStoragePermission() && hasAudioRecordPermission() ? getContext().getText(R.string.bssg_permission_opened) : getContext().getText(R.string.bssg_permission_open));

        // Below Android 6.0 no listeners are set, so both buttons do nothing there even when
        // enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBtnFloatWindowPermission.setOnClickListener(v -> requestFloatWindowPermission());
            mBtnStorageAudioPermission.setOnClickListener(v -> requestStorageAndAudioPermission());
        }
    }

    private boolean hasFloatWindowPermission() {
        return BSSGUtil.hasFloatWindowPermission();
    }

    /**
     * When both the app's target SDK and the device are above S_V2 (API 32), media-image access
     * replaces the external storage read and write pair. Phone state is required in both cases.
     */
    private boolean hasStoragePermission() {
        if (getContext().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.S_V2 && Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            return BSSGUtil.checkPermissions(Manifest.permission.READ_PHONE_STATE,  Manifest.permission.READ_MEDIA_IMAGES);
        }
        return BSSGUtil.checkPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private boolean hasAudioRecordPermission() {
        return BSSGUtil.checkPermissions(Manifest.permission.RECORD_AUDIO);
    }

    private void requestFloatWindowPermission() {
        BSSGLog.i(TAG, "requestFloatWindowPermission start");
        Activity curActivity = BSSGGameUtil.getCurrentGameActivity();
        if (curActivity == null) {
            return;
        }
        // Opens the system overlay-permission screen for this package. The callback ignores the
        // result code and re-checks the permission directly instead.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + curActivity.getPackageName()));
        BSSGUtil.startActivityForResult(intent, new IBSSGOnActivityResultAidlCallback.Stub() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                BSSGLog.i(TAG, "requestFloatWindowPermission complete, hasFloatWindowPermission=" + hasFloatWindowPermission());
                mBtnFloatWindowPermission.setEnabled(!hasFloatWindowPermission());
                mBtnFloatWindowPermission.setText(!hasFloatWindowPermission() ? getContext().getText(R.string.bssg_permission_open) : getContext().getText(R.string.bssg_permission_opened));
                if (BSSGUtil.checkNecessaryPermissions()) {
                    closePage(true);
                }
            }
        });
    }

    private void requestStorageAndAudioPermission() {
        BSSGLog.i(TAG, "requestStorageAndAudioPermission start");
        Activity curActivity = BSSGGameUtil.getCurrentGameActivity();
        if (curActivity == null) {
            return;
        }
        // The callback ignores the grant results and re-checks the permissions itself. If
        // checkNecessaryPermissions passes, the prompt closes as completed. Otherwise a toast
        // names the single missing group when exactly one of storage and audio is granted. With
        // both still missing, nothing is shown and the prompt stays.
        BSSGGameUtil.requestPermission(BSSGUtil.getPermissions(), (requestCode, permissions, grantResults) -> {
            BSSGLog.i(TAG, "requestStorageAndAudioPermission complete, hasStoragePermission=" + hasStoragePermission() + " hasAudioRecordPermission=" + hasAudioRecordPermission());
            mBtnStorageAudioPermission.setEnabled(!hasStoragePermission() || !hasAudioRecordPermission());
            mBtnStorageAudioPermission.setText(hasStoragePermission() && hasAudioRecordPermission() ? getContext().getText(R.string.bssg_permission_opened) : getContext().getText(R.string.bssg_permission_open));
            if (BSSGUtil.checkNecessaryPermissions()) {
                closePage(true);
            } else if (hasStoragePermission() && !hasAudioRecordPermission()) {
                BSSGUtil.showToast(R.string.bssg_permission_audio_denied);
            } else if (!hasStoragePermission() && hasAudioRecordPermission()) {
                BSSGUtil.showToast(R.string.bssg_permission_storage_denied);
            }
        });
    }

    /**
     * With no current activity this returns early, leaving the prompt attached and the showing
     * flag set. Removing the view triggers onDetachedFromWindow, which clears the flag before
     * doInit or the toast runs.
     */
    private void closePage(boolean completed) {
        Activity curActivity = BSSGGameUtil.getCurrentGameActivity();
        if (curActivity == null) {
            return;
        }
        FrameLayout decorViewGroup = (FrameLayout) curActivity.getWindow().getDecorView();
        decorViewGroup.removeView(this);

        if (completed) {
            SGameBSHelper.doInit(curActivity, showMainFloatView, cacheMedia);
        } else {
            Toast.makeText(curActivity, BSSGUtil.getString(R.string.bssg_please_open_permission), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clearing the flag here covers every way the view can be removed, not only closePage, so a
     * later show can add a new prompt.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        misShowing.set(false);
    }
}
