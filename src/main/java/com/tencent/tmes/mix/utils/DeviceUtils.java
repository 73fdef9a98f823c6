/*
 * Reads screen dimensions and density from Android display APIs and converts between dip, sp and
 * pixel units. There are three size sources: getScreenSize uses the metrics apps see,
 * getRealScreenSize asks an Activity for real metrics, and getNewScreenSize reaches the full
 * display size through reflection chosen by API level. The width and height helpers return the
 * longer and shorter side of one of those pairs, so they do not follow orientation. All unit
 * conversions scale by getScreenDensity.
 */
package com.tencent.tmes.mix.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tencent.tme.log.TMELog;

import java.lang.reflect.Method;

public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    public static int[] getScreenSize(Context context) {
        DisplayMetrics size = new DisplayMetrics();
        if (context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(size);
        } else {
            size = context.getResources().getDisplayMetrics();
        }
        return new int[]{size.widthPixels, size.heightPixels};
    }

    public static int[] getRealScreenSize(Context context) {
        DisplayMetrics windowSize = new DisplayMetrics();
        // Only the Activity path uses getRealMetrics; any other Context gets the ordinary resource
        // metrics, so for those callers the result matches getScreenSize.
        if (context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(windowSize);
        } else {
            windowSize = context.getResources().getDisplayMetrics();
        }
        return new int[]{windowSize.widthPixels, windowSize.heightPixels};
    }

    public static int[] getNewScreenSize(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        // On API 14 to 16 the raw size comes from getRawWidth and getRawHeight through reflection;
        // an exception is swallowed and leaves the metrics values in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                width = (Integer) mGetRawW.invoke(display);
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                height = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
            }
        }

        // From API 17 on, getRealSize overrides any earlier value; below API 14 neither branch
        // runs and the plain metrics are returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                width = realSize.x;
                height = realSize.y;
            } catch (Exception e) {
            }
        }

        return new int[]{width, height};
    }

    /**
     * 获取屏幕宽高中的较大值(不包含底部虚拟按键)
     */
    public static int getScreenWidth(Context context) {
        // Calls getScreenSize up to three times and returns the larger side, so a portrait
        // 1080x2340 result gives 2340.
        return getScreenSize(context)[0] > getScreenSize(context)[1] ? getScreenSize(context)[0] : getScreenSize(context)[1];
    }

    public static int getRealScreenWidth(Context context) {
        return getRealScreenSize(context)[0] > getRealScreenSize(context)[1] ? getRealScreenSize(context)[0] : getRealScreenSize(context)[1];
    }

    public static int getNewScreenWidth(Context context) {
        return getNewScreenSize(context)[0] > getNewScreenSize(context)[1] ? getNewScreenSize(context)[0] : getNewScreenSize(context)[1];
    }

    /**
     * 获取真实屏幕宽高中的较小值
     */
    public static int getRealScreenHeight(Context context) {
        // Returns the shorter side, for example 1080 for a 2340x1080 result.
        return getRealScreenSize(context)[0] > getRealScreenSize(context)[1] ? getRealScreenSize(context)[1] : getRealScreenSize(context)[0];
    }

    public static int getNewScreenHeight(Context context) {
        return getNewScreenSize(context)[0] > getNewScreenSize(context)[1] ? getNewScreenSize(context)[1] : getNewScreenSize(context)[0];
    }

    /**
     * 获取屏幕宽高中的较小值(不包含底部虚拟按键)
     */
    public static int getScreenHeight(Context context) {
        return getScreenSize(context)[0] > getScreenSize(context)[1] ? getScreenSize(context)[1] : getScreenSize(context)[0];
    }

    /**
     * 获取屏幕宽高中的较大值(API 19 及以上包含底部虚拟按键)
     */
    public static int getRealSizeWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }
        return size.y > size.x ? size.y : size.x;
    }


    /**
     * Returns 0 for a null Context, for missing resources or metrics, and for any exception; the
     * dip conversions below then return 0, and px2dip divides by zero.
     */
    public static float getScreenDensity(Context context) {
        if (context == null) {
            return 0f;
        }

        try {
            if (context.getResources() == null) {
                return 0f;
            }


            if (context.getResources().getDisplayMetrics() == null) {
                return 0f;
            }

            return context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            TMELog.e(TAG, "getScreenDensity" + " Exception: " + e.getMessage());
            return 0f;
        }

    }


    /**
     * Whether the navigation bar takes screen room: the real size is larger than the size apps get.
     */
    public static boolean hasVirtualBar(Context context) {
        int[] real = getNewScreenSize(context);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // Below API 14, getNewScreenSize returns these same metrics, so the result is false there.
        return real[0] != metrics.widthPixels || real[1] != metrics.heightPixels;
    }

    public static boolean isSmallScreen(Context context) {
        // Both sides must be under their limits: 720x1280 is not small because 720 is not below
        // 720, while 600x1024 is small.
        return getScreenHeight(context) < 720 && getScreenWidth(context) < 1280;
    }

    /**
     * dip 转换成 px
     */
    public static int dip2px(Context context, float dip) {
        float dens = getScreenDensity(context);
        // Adding 0.5 before truncating rounds non-negative input to the nearest pixel: 10 dip at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dip * dens + 0.5f);
    }

    /**
     * dip 转换成 px
     */
    public static int dip2px(Context context, int dip) {
        float dens = getScreenDensity(context);
        return (int) (dip * dens + 0.5f);
    }

    /**
     * px 转换成 dip
     */
    public static int px2dip(Context context, float px) {
        float density = getScreenDensity(context);
        // With density 0, the float division gives infinity for positive px, and the cast turns
        // that into Integer.MAX_VALUE.
        return (int) ((px / density) + 0.5f);
    }

    /**
     * dip 转换成 px
     */
    public static float dip2pxF(Context context, float dip) {
        float dens = getScreenDensity(context);
        // Keeps the 0.5 offset but not the truncation, so the result is 0.5 above the exact
        // product: 10 dip at density 2 gives 20.5.
        return dip * dens + 0.5f;
    }

    /**
     * dip 转换成 px
     */
    public static float dip2pxF(Context context, int dip) {
        float dens = getScreenDensity(context);
        return dip * dens + 0.5f;
    }

    public static float sp2pxF(Context context, float sp) {
        float density = getScreenDensity(context);
        // Scales by the same density as the dip conversions, including the 0.5 offset.
        return sp * density + 0.5f;
    }

    public static float getById(Context context, int id) {
        // Resolves a dimension resource to pixels using the current display metrics; an unknown id
        // throws Resources.NotFoundException.
        return context.getResources().getDimension(id);
    }
}
