/*
 * Works out whether the running game activity shows a system navigation bar, how tall that bar is,
 * and whether it sits at the bottom of the screen. getNavigationBarHeight first asks hasNavBar.
 * That method consults getGestureBean, which reads vendor-specific or default Settings keys chosen
 * by manufacturer and ROM properties. If those settings do not rule the bar out, it compares the
 * real display size with the app's usable size. The height itself comes from the framework dimen
 * resource for the current orientation, scaled by the ratio of system to app density when needed.
 */
package com.tencent.bugsubmit.sgame.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Method;

public class BSSGNavigationBarUtil {

    /**
     * The constants below are Settings key names. For each vendor, getGestureBean decides whether
     * a key is read from the Global, Secure or System table.
     */
    private static final String IMMERSION_NAVIGATION_BAR_MODE_VIVO = "navigation_gesture_on";

    private static final String IMMERSION_NAVIGATION_BAR_MODE_OPPO = "hide_navigationbar_enable";

    private static final String IMMERSION_NAVIGATION_BAR_MODE_EMUI = "navigationbar_is_min";

    private static final String IMMERSION_NAVIGATION_BAR_MODE_MIUI = "force_fsg_nav_bar";

    private static final String IMMERSION_NAVIGATION_BAR_MODE_MIUI_HIDE = "hide_gesture_line";

    private static final String IMMERSION_NAVIGATION_BAR_MODE_SAMSUNG = "navigation_bar_gesture_while_hidden";

    private static final String IMMERSION_NAVIGATION_BAR_MODE_SAMSUNG_OLD = "navigationbar_hide_bar_enabled";

    private static final String IMMERSION_NAVIGATION_BAR_MODE_SAMSUNG_GESTURE = "navigation_bar_gesture_hint";

    private static final String IMMERSION_NAVIGATION_BAR_MODE_SAMSUNG_GESTURE_TYPE = "navigation_bar_gesture_detail_type";

    private static final String IMMERSION_NAVIGATION_BAR_MODE_DEFAULT = "navigation_mode";

    /**
     * Result of getGestureBean. On an early return it keeps false, false and a null type.
     */
    private static class GestureBean {

        /**
         * True when the settings indicate gesture navigation instead of a button bar.
         */
        public boolean isGesture = false;

        /**
         * When isGesture is true and this is false, hasNavBar reports no bar without measuring the
         * display. When it is true, the size comparison still runs.
         */
        public boolean checkNavigation = false;

        public NavigationBarType type;

        @Override
        public String toString() {
            return "GestureBean{" +
                "isGesture=" + isGesture +
                ", checkNavigation=" + checkNavigation +
                ", type=" + type +
                '}';
        }

    }

    /**
     * 获取底部NavigationBar的高度
     *
     * @return 幕布底高度
     */
    public static int getNavigationBarHeight() {
        // Returns 0 when there is no current game activity or when hasNavBar finds no bar;
        // otherwise it returns the system dimen for the current orientation.
        Activity mContext = BSSGGameUtil.getCurrentGameActivity();
        if (mContext == null) {
            return 0;
        }
        if (hasNavBar(mContext)) {
            return getNavigationBarHeightInternal(mContext);
        }
        return 0;
    }

    /**
     * NavigationBar是否在屏幕底部
     *
     * @return 幕布是否位于底部
     */
    public static boolean isNavigationAtBottom() {
        Activity mContext = BSSGGameUtil.getCurrentGameActivity();
        if (mContext == null) {
            return false;
        }
        float smallestWidthDp = getSmallestWidthDp(mContext);
        boolean isPortrait = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Example: a phone in landscape with a 360dp smallest width gives false, while any device
        // with a smallest width of 600dp or more gives true.
        return smallestWidthDp >= 600 || isPortrait;
    }

    /**
     * 获取代表设备最小宽度（dp）的值
     *
     * @param activity 当前Activity,用来创建DisplayMetrics
     * @return 设备最小宽度（dp）的值
     */
    private static float getSmallestWidthDp(Activity activity) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics covers the whole display, including system decorations, so the result
        // does not change with the current bars.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);

        // Example: 1080x2400 px at density 3.0 gives 360x800 dp, so the method returns 360.
        float widthDp = outMetrics.widthPixels / outMetrics.density;
        float heightDp = outMetrics.heightPixels / outMetrics.density;

        return Math.min(widthDp, heightDp);
    }

    private static boolean hasNavBar(Activity activity) {
        boolean hasNav = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            GestureBean gestureBean = getGestureBean(activity);
            // Gesture navigation with checkNavigation false, for example OPPO gestures or MIUI
            // with the gesture line hidden, counts as having no bar.
            if (!gestureBean.checkNavigation && gestureBean.isGesture) {
                return hasNav;
            }
        }
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        // Below API 17 the real metrics stay zero, so both differences are negative and the method
        // returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            defaultDisplay.getRealMetrics(realDisplayMetrics);
        }
        int realSizeHeight = realDisplayMetrics.heightPixels;
        int realSizeWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        int sizeHeight = displayMetrics.heightPixels;
        int sizeWidth = displayMetrics.widthPixels;

        // A wider real display means a side bar, which is typical in landscape; a taller one means
        // a bottom bar. Example: real height 2400 against usable 2274 gives 126, so a bar is
        // present.
        if ((realSizeWidth - sizeWidth) > 0) {
            hasNav = true;
        } else if ((realSizeHeight - sizeHeight) > 0) {
            hasNav = true;
        }
        return hasNav;
    }

    private static int getNavigationBarHeightInternal(Context context) {
        String key;
        // The framework keeps separate dimens for portrait and landscape, so the key follows the
        // current orientation.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            key = "navigation_bar_height";
        } else {
            key = "navigation_bar_height_landscape";
        }
        return getInternalDimensionSize(context, key);
    }

    private static int getInternalDimensionSize(Context context, String key) {
        int result = 0;
        try {
            // Looks the name up among the android package's own dimens. An id of 0 means the name
            // does not exist, and the method then returns 0.
            int resourceId = Resources.getSystem().getIdentifier(key, "dimen", "android");
            if (resourceId > 0) {
                int sizeOne = context.getResources().getDimensionPixelSize(resourceId);
                int sizeTwo = Resources.getSystem().getDimensionPixelSize(resourceId);

                // The system-resolved size is used directly only when it is at least the
                // app-resolved size and either the API level is below 29 or the key is
                // status_bar_height.
                if (sizeTwo >= sizeOne && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || key.equals("status_bar_height"))) {
                    result = sizeTwo;
                } else {
                    // 按系统与应用的密度比换算并四舍五入
                    float densityOne = context.getResources().getDisplayMetrics().density;
                    float densityTwo = Resources.getSystem().getDisplayMetrics().density;
                    // Converts the app-resolved pixels by the system-to-app density ratio.
                    // Example: 144 px at app density 3.0 and system density 2.75 gives 132.
                    float f = sizeOne * densityTwo / densityOne;

                    // Rounds half away from zero, so 132.5 becomes 133 and -2.5 becomes -3.
                    result = (int) ((f >= 0) ? (f + 0.5f) : (f - 0.5f));
                }
            }
        } catch (Resources.NotFoundException e) {
            return 0;
        }

        return result;
    }

    /**
     * The manufacturer checks match lowercase substrings of Build.MANUFACTURER. The ROM checks
     * instead test whether a system property is non-empty.
     */
    private static boolean isHuaWei() {
        return Build.MANUFACTURER.toLowerCase().contains("huawei");
    }

    private static boolean isEMUI() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    private static boolean isMIUI() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * Returns an empty string when no EMUI property is set, so the callers' equals and contains
     * checks never see null.
     */
    private static String getEMUIVersion() {
        String emuiVersionName = "";
        if (isEMUI()) {
            emuiVersionName = getSystemProperty("ro.build.version.emui");
        }
        return emuiVersionName;
    }

    private static boolean isEMUI3_1() {
        String subString = getEMUIVersion();
        // Matches either the exact value "EmotionUI 3" or any value containing "EmotionUI_3.1".
        return "EmotionUI 3".equals(subString) || subString.contains("EmotionUI_3.1");
    }

    private static boolean isEMUI3_0() {
        String subString = getEMUIVersion();
        return subString.contains("EmotionUI_3.0");
    }

    private static boolean isEMUI3_x() {
        return isEMUI3_0() || isEMUI3_1();
    }

    /**
     * 判断手机是否是小米
     *
     * @return true：是，false：否
     */
    private static boolean isXiaoMi() {
        return Build.MANUFACTURER.toLowerCase().contains("xiaomi");
    }

    /**
     * 判断手机是否是VIVO
     *
     * @return true：是，false：否
     */
    private static boolean isVivo() {
        return Build.MANUFACTURER.toLowerCase().contains("vivo");
    }

    private static boolean isFuntouchOrOriginOs() {
        return !TextUtils.isEmpty(getSystemProperty("ro.vivo.os.version"));
    }

    /**
     * 判断手机是否是OPPO
     *
     * @return true：是，false：否
     */
    private static boolean isOppo() {
        return Build.MANUFACTURER.toLowerCase().contains("oppo");
    }

    private static boolean isColorOs() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom"));
    }

    private static boolean isSamsung() {
        return Build.MANUFACTURER.toLowerCase().contains("samsung");
    }

    private static String getSystemProperty(String propName) {
        String line;
        try {
            // SystemProperties is not public API, so it is reached through reflection. Its
            // get(key, default) is static, so the receiver passed to invoke is ignored.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            line = (String) get.invoke(c, propName, "");
        } catch (Exception ex) {
            BSSGLog.e(ex);
            return "";
        }
        return line;
    }

    /**
     * 导航栏类别
     */
    private enum NavigationBarType {

        CLASSIC(0),

        GESTURES(1),

        GESTURES_THREE_STAGE(2),

        DOUBLE(3),

        UNKNOWN(-1);

        NavigationBarType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        private final int type;

    }

    /**
     * Vendors are tried in this order: Huawei/EMUI, Xiaomi/MIUI, vivo, OPPO, Samsung, and the
     * first match alone decides which keys are read. If that key is missing (-1), or no vendor
     * matched, the default Secure navigation_mode key is read instead.
     */
    private static GestureBean getGestureBean(Context context) {
        GestureBean gestureBean = new GestureBean();
        // With an early return, type stays null rather than UNKNOWN, and hasNavBar then falls
        // through to measuring the display.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || context == null || context.getContentResolver() == null) {
            return gestureBean;
        }
        ContentResolver mContentResolver = context.getContentResolver();
        int navigationMode = -1;
        NavigationBarType type = NavigationBarType.UNKNOWN;
        boolean isGesture = false;
        boolean checkNavigation = false;
        //只能检测导航栏是否开启
        if ((isHuaWei() || isEMUI())) {
            // EMUI 3.x, or any API level below 21, reads the System table; newer EMUI reads
            // Global.
            if (!isEMUI3_x() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                navigationMode = Settings.Global.getInt(mContentResolver, IMMERSION_NAVIGATION_BAR_MODE_EMUI, -1);
            } else {
                navigationMode = Settings.System.getInt(mContentResolver, IMMERSION_NAVIGATION_BAR_MODE_EMUI, -1);
            }
            // 1 means gestures and 0 means classic. Any other value leaves UNKNOWN and, unlike -1,
            // does not trigger the default fallback.
            if (navigationMode == 1) {
                isGesture = true;
                type = NavigationBarType.GESTURES;
            } else if (navigationMode == 0) {
                type = NavigationBarType.CLASSIC;
            }
        } else if (isXiaoMi() || isMIUI()) {//小米三段式，把手势操作关闭
            navigationMode = Settings.Global.getInt(mContentResolver, IMMERSION_NAVIGATION_BAR_MODE_MIUI, -1);
            if (navigationMode == 1) {
                isGesture = true;
                type = NavigationBarType.GESTURES;
                int hideGestureLine = Settings.Global.getInt(mContentResolver, IMMERSION_NAVIGATION_BAR_MODE_MIUI_HIDE, -1);
                //手势线隐藏
                if (hideGestureLine == 1) {
                    checkNavigation = false;
                } else {
                    checkNavigation = true;
                }
            } else if (navigationMode == 0) {
                type = NavigationBarType.CLASSIC;
            }
        } else if (isVivo() || isFuntouchOrOriginOs()) {//vivo
            navigationMode = Settings.Secure.getInt(mContentResolver, IMMERSION_NAVIGATION_BAR_MODE_VIVO, -1);
            // vivo uses 1 for the three-stage gesture style and 2 for full gestures.
            if (navigationMode == 1) {
                type = NavigationBarType.GESTURES_THREE_STAGE;
                isGesture = true;
            } else if (navigationMode == 2) {
                type = NavigationBarType.GESTURES;
                isGesture = true;
            } else if (navigationMode == 0) {
                type = NavigationBarType.CLASSIC;
            }
        } else if (isOppo() || isColorOs()) {
            navigationMode = Settings.Secure.getInt(mContentResolver, IMMERSION_NAVIGATION_BAR_MODE_OPPO, -1);
            // Values 1 to 3 all mean gestures. checkNavigation stays false, so hasNavBar reports
            // no bar for them.
            if (navigationMode == 1 || navigationMode == 2 || navigationMode == 3) {
                isGesture = true;
                type = NavigationBarType.GESTURES;
            } else if (navigationMode == 0) {
                type = NavigationBarType.CLASSIC;
            }
        } else if (isSamsung()) {
            navigationMode = Settings.Global.getInt(mContentResolver, IMMERSION_NAVIGATION_BAR_MODE_SAMSUNG, -1);
            // -1 on the newer key means an older Samsung build, so the older key is read. If that
            // is also missing, the mode stays -1 and the default fallback below runs.
            if (navigationMode == -1) {
                navigationMode = Settings.Global.getInt(mContentResolver, IMMERSION_NAVIGATION_BAR_MODE_SAMSUNG_OLD, -1);
                //三星老式手机
                if (navigationMode == 0) {
                    type = NavigationBarType.CLASSIC;
                } else if (navigationMode == 1) {
                    isGesture = true;
                    type = NavigationBarType.GESTURES;
                }
            } else {
                if (navigationMode == 0) {
                    type = NavigationBarType.CLASSIC;
                } else if (navigationMode == 1) {
                    // A missing detail type defaults to 1, which means plain GESTURES; any other
                    // value is the three-stage style.
                    int gesture = Settings.Global.getInt(mContentResolver, IMMERSION_NAVIGATION_BAR_MODE_SAMSUNG_GESTURE_TYPE, 1);
                    if (gesture == 1) {
                        type = NavigationBarType.GESTURES;
                    } else {
                        type = NavigationBarType.GESTURES_THREE_STAGE;
                    }
                    //手势线隐藏
                    int hideGestureLine = Settings.Global.getInt(mContentResolver, IMMERSION_NAVIGATION_BAR_MODE_SAMSUNG_GESTURE, 1);
                    if (hideGestureLine == 1) {
                        checkNavigation = true;
                    } else {
                        checkNavigation = false;
                    }
                    isGesture = true;
                }
            }
        }
        // This also covers a matched vendor whose own key is absent. Example: a Xiaomi device
        // without force_fsg_nav_bar that has navigation_mode 2 ends up as gestures with
        // checkNavigation true.
        if (navigationMode == -1) {
            navigationMode = Settings.Secure.getInt(mContentResolver, IMMERSION_NAVIGATION_BAR_MODE_DEFAULT, -1);
            if (navigationMode == 1) {
                type = NavigationBarType.DOUBLE;
            } else if (navigationMode == 2) {
                isGesture = true;
                checkNavigation = true;
                type = NavigationBarType.GESTURES;
            } else if (navigationMode == 0) {
                type = NavigationBarType.CLASSIC;
            }
        }
        gestureBean.isGesture = isGesture;
        gestureBean.checkNavigation = checkNavigation;
        gestureBean.type = type;
        return gestureBean;
    }

}
