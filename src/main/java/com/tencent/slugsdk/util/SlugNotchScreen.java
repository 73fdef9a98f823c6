package com.tencent.slugsdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * Whether the screen has a cutout (notch), and its height in pixels, from the window's insets of
 * the activity shown.
 */
public class SlugNotchScreen {
    public static boolean isNotchScreen(Context context) {
        return cutout(context) != null;
    }

    /** 0 without a cutout. */
    public static int getNotchHeight(Context context) {
        DisplayCutout cutout = cutout(context);
        if (cutout == null) {
            return 0;
        }
        return Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()),
                Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
    }

    private static DisplayCutout cutout(Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !(context instanceof Activity)) {
                return null;
            }
            WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
            return insets == null ? null : insets.getDisplayCutout();
        } catch (Exception e) {
            SlugLog.e("SlugNotchScreen", e);
        }
        return null;
    }
}
