package com.tencent.friday.uikit.view.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.friday.uikit.common.ScreenUtils;
import com.tencent.friday.uikit.jce.UnityKit.UKImage;
import com.tencent.friday.uikit.jce.UnityKit.UKNinePatchConfig;

import java.io.ByteArrayOutputStream;

/**
 * Makes drawables from UKImages: from their bytes, else from their path.
 */
public final class DrawableStyle {
    private DrawableStyle() {
    }

    /** Null when the image has neither, or they do not decode. */
    public static Drawable getDrawble(Context context, UKImage image) {
        Bitmap bitmap = decode(image);
        return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
    }

    private static Bitmap decode(UKImage image) {
        if (image == null) {
            return null;
        }
        if (image.data != null) {
            return BitmapFactory.decodeByteArray(image.data, 0, image.data.length);
        }
        return image.path != null ? BitmapFactory.decodeFile(image.path.getVal()) : null;
    }

    /**
     * Renders a nine-patch image at the view's size, width by height pixels, and puts the result in
     * the image's bytes: the borders that the config names keep their size (scaled from datum units
     * when scaleBorders is set), the middle stretches.
     */
    public static void point9PreTreated(UKImage image, int width, int height, boolean scaleBorders) {
        Bitmap source = decode(image);
        UKNinePatchConfig config = image.getNinePatchConfig();
        if (source == null || width <= 0 || height <= 0) {
            return;
        }
        int[] srcX = {0, config.left.getVal(), source.getWidth() - config.right.getVal(), source.getWidth()};
        int[] srcY = {0, config.top.getVal(), source.getHeight() - config.bottom.getVal(), source.getHeight()};
        int left = scaleBorders ? ScreenUtils.dip2px(config.left.getVal()) : config.left.getVal();
        int right = scaleBorders ? ScreenUtils.dip2px(config.right.getVal()) : config.right.getVal();
        int top = scaleBorders ? ScreenUtils.dip2px(config.top.getVal()) : config.top.getVal();
        int bottom = scaleBorders ? ScreenUtils.dip2px(config.bottom.getVal()) : config.bottom.getVal();
        int[] dstX = {0, left, width - right, width};
        int[] dstY = {0, top, height - bottom, height};
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                canvas.drawBitmap(source,
                        new Rect(srcX[column], srcY[row], srcX[column + 1], srcY[row + 1]),
                        new Rect(dstX[column], dstY[row], dstX[column + 1], dstY[row + 1]), null);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        result.compress(Bitmap.CompressFormat.PNG, 100, out);
        image.data = out.toByteArray();
    }
}
