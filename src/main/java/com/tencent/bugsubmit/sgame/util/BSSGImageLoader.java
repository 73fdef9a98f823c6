/*
 * Loads an image from a content URI into an ImageView, serving it from the shared memory cache
 * when present and otherwise decoding it on BSSGUtil's executor. Decoding reads the URI through
 * the core service's content resolver, first for bounds and then with a sample size fitted to the
 * requested size. The view's tag holds the URI it should show, so a late result for a view that
 * has since been given another URI is dropped.
 */
package com.tencent.bugsubmit.sgame.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;

public class BSSGImageLoader {

    /**
     * 优先获取缓存中的图片，否则实时解码
     */
    public static void loadImage(final String uriString, final ImageView imageView) {
        // Zero width and height turn off downsampling, so the image is decoded at full size.
        loadImage(uriString, imageView, 0, 0);
    }

    /**
     * 优先获取缓存中的图片，否则实时解码
     */
    public static void loadImage(final String uriString, final ImageView imageView, final int reqWidth, final int reqHeight) {
        if (TextUtils.isEmpty(uriString)) return;

        Bitmap bitmap = BSSGUtil.getBitmapFromMemoryCache(uriString);
        if (bitmap != null) {
            imageView.setTag(uriString);
            imageView.setImageBitmap(bitmap);
            return;
        }
        // Set before the background work starts, so a later call on the same view overwrites the
        // tag and this call's result is then ignored.
        imageView.setTag(uriString);
        // Held weakly so the pending decode does not keep the view alive; if the view is gone, the
        // bitmap is neither cached nor shown.
        final WeakReference<ImageView> actual = new WeakReference<>(imageView);
        BSSGUtil.commonExecutors.execute(() -> {
            Bitmap resource = decodeSampledBitmapFromResource(uriString, reqWidth, reqHeight);
            final ImageView target = actual.get();
            if (target == null) return;

            if (resource == null) return;

            BSSGUtil.addBitmapToMemoryCache(uriString, resource);

            final Bitmap finalResource = resource;
            BSSGUtil.runOnUiThread(() -> {
                if (target.getTag().equals(uriString)) {
                    target.setImageBitmap(finalResource);
                }
            });
        });
    }

    private static Bitmap decodeSampledBitmapFromResource(String uriString,
                                                          int reqWidth, int reqHeight) {
        try {
            Uri uri = Uri.parse(uriString);
            // Without a running core service there is no resolver to read from, so null is
            // returned.
            if (BSSGCoreService.bssgCoreService == null) {
                return null;
            }
            ContentResolver cr = BSSGCoreService.bssgCoreService.getContentResolver();
            ParcelFileDescriptor parcelFileDescriptor = cr.openFileDescriptor(uri, "r");
            if (parcelFileDescriptor == null) return null;
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            try {

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

            // Calculate inSampleSize
            int height = options.outHeight;
            int width = options.outWidth;
            int inSampleSize = 1;

            if (reqWidth > 0 && reqHeight > 0) {
                if (height > reqHeight || width > reqWidth) {
                    final int widthRatio = Math.round((float) width / (float) reqWidth);
                    final int heightRatio = Math.round((float) height / (float) reqHeight);
                    // For example, a 4000x3000 image against 1000x1000 gives ratios 4 and 3, so
                    // inSampleSize is 3; the sample size stays 1 unless both requested sides are
                    // positive and one is exceeded.
                    inSampleSize = Math.min(widthRatio, heightRatio);
                }
            }

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            // RGB_565 stores two bytes per pixel and no alpha, half the memory of the default
            // ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

            return bitmap;
            } finally {
                parcelFileDescriptor.close();
            }
        } catch (Exception e) {
            BSSGLog.e(e);
        }
        return null;
    }
}
