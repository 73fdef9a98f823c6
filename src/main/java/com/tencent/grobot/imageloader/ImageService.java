package com.tencent.grobot.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.tencent.grobot.common.HandlerUtils;
import com.tencent.grobot.core.IService;
import com.tencent.grobot.core.IServiceCallback;

/**
 * The "ImageService" of GRobotManager: loads images through ImageLoader (Glide), on the main thread
 * as Glide needs for a view. Without an ImageView the image is only fetched into the cache.
 */
public class ImageService implements IService {
    public void load(final Context context, final String url, final Drawable holder, final Drawable error, final int radius,
                     final ImageView imageView, final IServiceCallback callback) {
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.load(context, url, holder, error, radius, imageView, callback);
            }
        });
    }

    /** The same for any kind of url: http(s), file:// or a content uri. */
    public void universalLoad(Context context, String url, Drawable holder, Drawable error, int radius,
                              ImageView imageView, IServiceCallback callback) {
        load(context, url, holder, error, radius, imageView, callback);
    }
}
