package com.tencent.friday.uikit.common.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.tencent.friday.uikit.jce.UnityKit.UKImage;
import com.tencent.friday.uikit.view.style.DrawableStyle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes an image from its bytes or path off the UI thread and sets it as the view's background,
 * as the synchronous path in JImageView does. release() drops the pending work.
 */
public final class JLocalImageFetcher {
    private static JLocalImageFetcher sInstance;
    private final Context mContext;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private JLocalImageFetcher(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized JLocalImageFetcher getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new JLocalImageFetcher(context);
        }
        return sInstance;
    }

    public static synchronized void release() {
        if (sInstance != null) {
            sInstance.mExecutor.shutdownNow();
            sInstance = null;
        }
    }

    public void loadImage(final ImageView imageView, final UKImage image) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Drawable drawable = DrawableStyle.getDrawble(mContext, image);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setBackground(drawable);
                    }
                });
            }
        });
    }
}
