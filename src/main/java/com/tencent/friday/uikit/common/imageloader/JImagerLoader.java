package com.tencent.friday.uikit.common.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.tencent.friday.uikit.controller.exception.UKExceptionManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs off the UI thread and shows them in their image views.
 */
public final class JImagerLoader {
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);
    private static Context sContext;

    private JImagerLoader() {
    }

    public static void init(Context context) {
        sContext = context;
    }

    public static void displayImage(final String url, final ImageView imageView) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    UKExceptionManager.throwException("image load failed: " + url);
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Context context = sContext != null ? sContext : imageView.getContext();
                        imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
