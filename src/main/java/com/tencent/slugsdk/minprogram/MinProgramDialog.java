package com.tencent.slugsdk.minprogram;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The mini-program screen's alerts.
 */
public class MinProgramDialog {
    private final Activity activity;

    public interface dialogAlertCallback {
        void callback();
    }

    public MinProgramDialog(Activity activity) {
        this.activity = activity;
    }

    /** A dialog with one OK button, which closes it and calls back. */
    public void alert(String title, String msg, final dialogAlertCallback callback) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.callback();
                    }
                }).show();
    }
}
