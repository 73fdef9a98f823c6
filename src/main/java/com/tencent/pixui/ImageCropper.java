package com.tencent.pixui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Cuts a picked picture to the size the picker asked for: the largest centred part with that
 * shape, scaled to it, saved as a JPEG at imagePath.
 */
public class ImageCropper {
    /** Where the cut picture goes; pxpicker sets it before each pick. */
    public static String imagePath;

    static boolean crop(Context context, Uri source, int width, int height) {
        Bitmap picture;
        try (InputStream in = context.getContentResolver().openInputStream(source)) {
            picture = in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return false;
        }
        if (picture == null || width <= 0 || height <= 0) {
            return false;
        }
        int cutWidth = picture.getWidth();
        int cutHeight = (int) ((long) cutWidth * height / width);
        if (cutHeight > picture.getHeight()) {
            cutHeight = picture.getHeight();
            cutWidth = (int) ((long) cutHeight * width / height);
        }
        int left = (picture.getWidth() - cutWidth) / 2;
        int top = (picture.getHeight() - cutHeight) / 2;
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new android.graphics.Canvas(out).drawBitmap(picture, new Rect(left, top, left + cutWidth, top + cutHeight),
                new Rect(0, 0, width, height), null);
        try (FileOutputStream file = new FileOutputStream(imagePath)) {
            return out.compress(Bitmap.CompressFormat.JPEG, 90, file);
        } catch (IOException e) {
            return false;
        }
    }
}
