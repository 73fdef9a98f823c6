package com.rallaria.pandora.live.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.widget.TextView;

import com.rallaria.pandora.live.IRecorderProtocol;
import com.rallaria.pandora.live.util.SRCommon;
import com.rallaria.pandora.live.util.log.LogUtil;

/**
 * The recorder's dialog over the game: it shows a warning such as the space running out, and
 * stays until the player closes it. Levels 3 and above are drawn in red.
 */
public final class SrpUIController {
    private static final String TAG = "PSR SrpUIController";
    private static final int LEVEL_ERROR = 3;
    private static final SrpUIController sInstance = new SrpUIController();

    private IRecorderProtocol mRecordManager;
    private volatile AlertDialog mDialog;

    private SrpUIController() {
    }

    public static SrpUIController getInstance() {
        return sInstance;
    }

    public void SetRecordManager(IRecorderProtocol manager) {
        mRecordManager = manager;
    }

    public boolean isShowed() {
        AlertDialog dialog = mDialog;
        return dialog != null && dialog.isShowing();
    }

    public void updateRecordDialogWarn(final String msg, final int level) {
        final Activity activity = SRCommon.getGameActivity();
        if (activity == null || activity.isFinishing()) {
            LogUtil.w(TAG, "no game activity for: " + msg);
            return;
        }
        LogUtil.i(TAG, "warn " + level + ": " + msg);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog == null || mDialog.getOwnerActivity() != activity) {
                    mDialog = new AlertDialog.Builder(activity)
                            .setMessage(msg)
                            .setPositiveButton(android.R.string.ok, null)
                            .create();
                    mDialog.setOwnerActivity(activity);
                }
                mDialog.setMessage(msg);
                mDialog.show();
                TextView text = mDialog.findViewById(android.R.id.message);
                if (text != null) {
                    text.setTextColor(level >= LEVEL_ERROR ? Color.RED : Color.BLACK);
                }
            }
        });
    }
}
