/*
 * Stand-in for the maker's TBS SDK (com.tencent.smtt.sdk.QbSdk): readies the X5 environment. There is
 * no X5 core to load here: the core step ends at once and the views are the system WebView's, which
 * the callback hears (onViewInitFinished(false)), on the main thread.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {
    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static void initX5Environment(Context context, final PreInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onCoreInitFinished();
                callback.onViewInitFinished(false);
            }
        });
    }
}
