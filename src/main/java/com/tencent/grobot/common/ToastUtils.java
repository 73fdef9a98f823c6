package com.tencent.grobot.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new text replaces the one still showing.
 */
public class ToastUtils {
    private static final ToastUtils sInstance = new ToastUtils();
    private Toast mToast;

    public static ToastUtils getInstance() {
        return sInstance;
    }

    /** Shown on the main thread; duration is Toast.LENGTH_SHORT or LENGTH_LONG. */
    public void showTextToast(final Context context, final String text, final int duration) {
        if (context == null) {
            return;
        }
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(context.getApplicationContext(), text, duration);
                mToast.show();
            }
        });
    }
}
