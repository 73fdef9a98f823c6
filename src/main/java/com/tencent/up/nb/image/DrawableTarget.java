/*
 * Loads images for the Hippy engine through Glide and hands them back as HippyDrawable objects.
 * fetchImage uses the application context and RGB_565 decoding. onLoadByGlide builds the request
 * and a target whose onResourceReady copies the result on the shared daemon Timer thread, then
 * posts the success callback to the main looper through the shared Handler. GIFs are passed on as
 * their raw encoded bytes and bitmaps as the Bitmap itself, while other drawable types and failed
 * loads only produce log output.
 */
package com.tencent.up.nb.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mtt.hippy.adapter.image.HippyDrawable;
import com.tencent.mtt.hippy.adapter.image.HippyImageLoader;
import com.tencent.mtt.hippy.utils.ContextHolder;
import com.tencent.up.nb.common.TLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class DrawableTarget extends HippyImageLoader {

    /**
     * RGB_565 stores two bytes per pixel with no alpha, which halves memory compared with
     * ARGB_8888 whenever Glide honours the preference.
     */
    private static final DecodeFormat DECODE_FORMAT_DEFAULT = DecodeFormat.PREFER_RGB_565;
    /**
     * A daemon timer, so its single background thread does not keep the process alive; every load
     * queues its copy work on this one thread, where tasks run one after another.
     */
    private Timer                     mTimer                = new Timer("DrawableTarget", true);
    /**
     * Bound to the main looper, so onRequestSuccess always runs on the UI thread.
     */
    private Handler                   mHandler              = new Handler(Looper.getMainLooper());

    @Override
    public void fetchImage(final String url, final Callback requestCallback, Object param) {
        // The extra param is not read. Using the application context means the Glide request is
        // not tied to any Activity lifecycle.
        onLoadByGlide(ContextHolder.getAppContext(), url, requestCallback, DECODE_FORMAT_DEFAULT);
    }

    private void onLoadByGlide(Context context, final String url, final Callback requestCallback, DecodeFormat decodeFormat) {
        TLog.e("onLoadByGlide", "onLoadByGlide context = " + context);
        // For an Activity context, the load is skipped when the activity is finishing or
        // destroyed, and then requestCallback is never called; isDestroyed exists only from API
        // 17, hence the version guard.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                return;
            }
        }

        RequestOptions options = new RequestOptions().format(decodeFormat);
        // DATA caches the source bytes as fetched, not the decoded or transformed resource.
        options.diskCacheStrategy(DiskCacheStrategy.DATA);
        // Keeps decoded bitmaps out of hardware memory, whose pixels cannot be read from software.
        options.disallowHardwareConfig();
        Glide.with(context)
                .load(url)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        TLog.e("Glide_RequestListener", "load bitmap Failed url = " + url);
                        TLog.e("Glide_RequestListener", "error msg : " + e.getMessage());
                        // Returning false lets Glide carry on and notify the target passed to
                        // into() as well.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(new SimpleTarget<Drawable>() {

                    @Override
                    public void onResourceReady(final Drawable resource, Transition<? super Drawable> transition) {
                        final HippyDrawable hippyTarget = new HippyDrawable();
                        // Only GifDrawable and BitmapDrawable are handled; any other Drawable type
                        // yields no callback.
                        if (resource instanceof GifDrawable) {
                            TLog.e("Glide_RequestListener", " GifDrawable " + url);
                            mTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // The GIF's encoded data is copied whole. duplicate() gives a
                                    // separate position and limit over the same bytes, and clear()
                                    // sets them to 0 and capacity, so get fills bytes without
                                    // moving the drawable's own buffer. Calling clear through
                                    // Buffer binds to Buffer.clear, which runtimes lacking the
                                    // covariant ByteBuffer.clear also provide.
                                    ByteBuffer byteBuffer = ((GifDrawable) resource).getBuffer();
                                    byte[] bytes = new byte[byteBuffer.capacity()];
                                    ((ByteBuffer) ((Buffer) byteBuffer.duplicate()).clear()).get(bytes);
                                    hippyTarget.setData(bytes);
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            requestCallback.onRequestSuccess(hippyTarget);
                                        }
                                    });
                                }
                            }, 0);
                        } else if (resource instanceof BitmapDrawable) {
                            TLog.e("Glide_RequestListener", " BitmapDrawable " + url);
                            mTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // The Bitmap is handed over as is, not copied.
                                    hippyTarget.setData(((BitmapDrawable) resource).getBitmap());
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            requestCallback.onRequestSuccess(hippyTarget);
                                        }
                                    });
                                }
                            }, 0);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // Logs only; requestCallback is not told about the failure.
                        super.onLoadFailed(errorDrawable);
                        TLog.d("DrawableTarget", "load bitmap Failed url = " + url);
                    }
                });
    }

}
