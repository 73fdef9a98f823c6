/*
 * Loads a remote image into an ImageView through the image service that GRobotManager returns for
 * "ImageService". Before loading, it adds an http: prefix to URLs that have no scheme and looks up
 * optional placeholder and error drawables.
 */
package com.tencent.grobot.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.imageloader.ImageService;

/**
 * 图片加载
 */
public class ImageBridge {
    public static void loadImage(Context context, String imgUrl, int defaultResId, int errResId, int radius, ImageView bindingView) {
        // Any non-null URL without the substring http gets http: in front, so a scheme-relative
        // path that starts with // becomes an http URL.
        if (imgUrl != null && !imgUrl.contains("http") && !imgUrl.contains("https")) {
            imgUrl = "http:" + imgUrl;
        }

        Drawable defaultDrawable = null;
        Drawable errDrawable = null;
        // An id of zero or below, such as the -1 that callers pass, leaves that drawable null.
        if(defaultResId > 0) {
            defaultDrawable = ContextCompat.getDrawable(context, defaultResId);
        }
        if(errResId > 0) {
            errDrawable = ContextCompat.getDrawable(context, errResId);
        }

        ImageService service = (ImageService)GRobotManager.getInstance().getServices("ImageService");
        // If no service is registered, nothing is loaded and the view is left as it was.
        if(service != null) {
            service.load(context, imgUrl, defaultDrawable, errDrawable, radius, bindingView, null);
        }
    }
}
