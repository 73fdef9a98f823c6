/*
 * Loads images through Glide into an ImageView, or only into Glide's caches when no view is given,
 * with an optional placeholder, an optional error image and RGB_565 decoding. Two
 * BitmapTransformation subclasses are also provided: one draws the bitmap with rounded corners
 * whose radius is given in dp, the other center-crops to the requested size. Each transformation
 * writes its fixed identifier string into the disk cache key.
 */
package com.tencent.grobot.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.grobot.core.IServiceCallback;
import com.tencent.up.nb.common.TLog;

import java.security.MessageDigest;

public class ImageLoader {

    public static void load(Context context, Object url, Object holder/* 占位图 */,
                            Object error/* 失败图 */, int radius,
                            ImageView imageView, final IServiceCallback callback) {
        // A null context or url throws instead of returning quietly.
        if (context == null || url == null) {
            throw new IllegalArgumentException("ImageBridge has illegal argument!!");
        }
        String strURL = (String) url;
        TLog.d("ImageLoader", "url = " + strURL);
        RequestOptions options = new RequestOptions()
                .format(DecodeFormat.PREFER_RGB_565);//设置图片色彩
        // holder and error may each be a Drawable or an Integer resource id; values of any other
        // type are ignored.
        if (holder != null) {
            if (holder instanceof Drawable) {
                options.placeholder((Drawable) holder);
            } else if (holder instanceof Integer) {
                options.placeholder((Integer) holder);
            }
        } else {
            options.placeholder(null);
        }
        if (error != null) {
            if (error instanceof Drawable) {
                options.error((Drawable) error);
            } else if (error instanceof Integer) {
                options.error((Integer) error);
            }
        }
        // DATA caches only the retrieved source bytes on disk, not the decoded or transformed
        // result. Hardware bitmaps are turned off, so decoded bitmaps are ordinary software
        // bitmaps.
        options.diskCacheStrategy(DiskCacheStrategy.DATA);
        options.disallowHardwareConfig();
        RequestBuilder<Drawable> builder;
        if (url instanceof String) {
            builder = Glide.with(context).load(strURL).apply(options);
            loadReal(holder, error, imageView, callback, builder);
        }
    }

    private static void loadReal(Object holder, Object error, ImageView imageView, final IServiceCallback callback, RequestBuilder<Drawable> builder) {
        // With a view, the request is bound to it; without one, preload only fetches the image
        // into Glide's caches.
        if (imageView != null) {
            builder.into(imageView);
        } else {
            builder.preload();
        }
    }

    public static class GlideRoundTransform extends BitmapTransformation {

        private float radius = 0f;

        /**
         * dp is converted to pixels with the system display density; for example, 8 dp at density
         * 2.0 gives a 16 px corner radius.
         */
        public GlideRoundTransform(int dp) {
            this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return roundCrop(pool, toTransform);
        }

        private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
            if (source == null) {
                return null;
            }

            // A pooled ARGB_8888 bitmap of the source size is reused when one is available,
            // otherwise a new one is allocated. The result keeps the source size whatever outWidth
            // and outHeight are.
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The clamped shader fills the rounded rectangle with the source pixels, so only the
            // area inside the rounded corners is drawn.
            paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }

        public String getId() {
            // The radius is rounded into the id; for example, 16.4 px gives the class name
            // followed by 16.
            return getClass().getName() + Math.round(radius);
        }

        @Override
        public boolean equals(Object o) {
            // Two instances are equal only when their pixel radii match exactly.
            return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            messageDigest.update(ID_BYTES);
        }

        @Override
        public int hashCode() {
            return -215838994;
        }

        private static final String ID = "com.tencent.grobot.imageloader.GlideRoundTransform";
        private static final byte[] ID_BYTES = ID.getBytes();
    }


    public static class CenterCrop extends BitmapTransformation {

        private static final String ID = "com.tencent.grobot.imageloader.CenterCropTransformation";
        private static final byte[] ID_BYTES = ID.getBytes();

        private BitmapPool pool;
        private Context context;

        public CenterCrop(Context context) {
            this.context = context;
            // The pool comes from the Glide instance at construction, and transform uses it in
            // place of the pool passed in.
            pool = Glide.get(context).getBitmapPool();
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Takes a pooled bitmap of the output size, using the source config or ARGB_8888 when
            // that config is null. If centerCrop returns a different bitmap, the pooled one is
            // recycled.
            Bitmap inBitmap = this.pool.get(outWidth, outHeight, toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
            Bitmap out = TransformationUtils.centerCrop(this.pool, toTransform, outWidth, outHeight);

            if (inBitmap != null && inBitmap != out) {
                inBitmap.recycle();
            }

            return out;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof CenterCrop;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            messageDigest.update(ID_BYTES);
        }

        public String getId() {
            return ID;
        }

        @Override
        public int hashCode() {
            return 584448867;
        }
    }

}
