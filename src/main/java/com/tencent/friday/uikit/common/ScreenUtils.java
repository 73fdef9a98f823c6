package com.tencent.friday.uikit.common;

import android.content.Context;

/**
 * Converts the engine's lengths, given for its datum screen, to this screen's pixels. The whole
 * datum screen fits the display, so the smaller of the two ratios applies. Without a datum size
 * the engine's lengths are taken as dp.
 */
public final class ScreenUtils {
    private static float sScale = 1f;

    private ScreenUtils() {
    }

    public static void init(Context context, int datumWidth, int datumHeight, int displayWidth, int displayHeight) {
        if (datumWidth > 0 && datumHeight > 0) {
            sScale = Math.min((float) displayWidth / datumWidth, (float) displayHeight / datumHeight);
        } else {
            sScale = context.getResources().getDisplayMetrics().density;
        }
    }

    public static int dip2px(float value) {
        return Math.round(value * sScale);
    }
}
