package com.tencent.friday.uikit.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * Draws a view, scaled, into an image file's bytes.
 */
public final class ScreenShot {
    private ScreenShot() {
    }

    /** Throws IllegalArgumentException while the view has no size. */
    public static byte[] getScreenShot(View view, float scale, Bitmap.CompressFormat format) {
        Bitmap bitmap = Bitmap.createBitmap(Math.round(view.getWidth() * scale),
                Math.round(view.getHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        view.draw(canvas);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
