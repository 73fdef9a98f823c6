/*
 * Builds the root RelativeLayout for an activity, painted in the configured background colour, and
 * puts the window in immersive full-screen mode. At construction it probes for a display notch
 * through several vendor-specific checks. If one is found, it measures the notch height and lets
 * the window draw into the cutout. getLayoutParams turns that height into margins on the two edges
 * the notch may occupy in the current orientation, or none when SlugConfig.layoutFullScreen is
 * set. addViewForLayoutParams applies those margins to each child, and setLayoutToContentView
 * installs the root as the content view.
 */
package com.tencent.slugsdk.newest.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.util.SlugDevice;
import com.tencent.slugsdk.util.SlugLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SlugLayout{
    private Activity act;
    private RelativeLayout layout;
    private boolean notchScreen;
    private int notchHeight;
    private int backgroundColor;
    private static final String TAG = "SlugLayout";

    /**
     * The id that the alignment rules in setLayoutToContentView refer to.
     */
    private static final int WEBVIEW_ID = 1;// 设置Webview view的ID
    //小米
    private static final String MANUFACTURER_XIAOMI = "Xiaomi";
    /**
     * Class, method and property names resolved by reflection at run time. When one is missing,
     * the probe that uses it logs the exception and reports no notch.
     */
    private static final String SYSTEM_PROPERTIES = "android.os.SystemProperties";
    private static final String METHOD_GETINT = "getInt";
    private static final String RO_MIUI_NOTCH = "ro.miui.notch";
    //华为
    private static final String HW_NOTCHSIZEUTIL = "com.huawei.android.util.HwNotchSizeUtil";
    private static final String METHOD_HASNOTCHINSCREEN = "hasNotchInScreen";
    private static final String MANUFACTURER_HUAWEI = "huawei";
    private static final String METHOD_GETNOTCHSIZE = "getNotchSize";
    //OPPO
    private static final String MANUFACTURER_OPPO = "oppo";
    private static final String OPPO_HETEROMORPHISM = "com.oppo.feature.screen.heteromorphism";
    //VIVO
    private static final String MANUFACTURER_VIVO = "vivo";
    private static final String METHOD_ISFEATURESUPPORT = "isFeatureSupport";
    private static final String VIVO_FTFEATURE = "android.util.FtFeature";
    private static final int VIVO_NOTCH = 0x00000020;// 是否有刘海
    /**
     * Name of the WindowManager.LayoutParams field written reflectively in initLayout.
     */
    private static final String LAYOUT_INDISPLAYCUTOUTMODE = "layoutInDisplayCutoutMode";

    public SlugLayout(Activity context){
        try {
            act = context;
            // All setup happens here, so any failure leaves layout or the notch fields at their
            // defaults, with the exception logged.
            initLayout();
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
    }

    private void initLayout(){
        try {
            layout = new RelativeLayout(act);
            backgroundColor = SlugConfig.getInstance().getBackgroundColor();
            layout.setBackgroundColor(backgroundColor);
            // The notch height is measured only when a notch is detected; otherwise it stays 0.
            notchScreen = getNotchScreen(act);
            if(notchScreen) {
                notchHeight = getNotchHeight(act);
                try {
                    Window window = act.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    // Set by reflection so that a platform without this field only logs the
                    // failure. LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES lets the window draw into
                    // the cutout area.
                    Field layOutField = WindowManager.LayoutParams.class.getDeclaredField(LAYOUT_INDISPLAYCUTOUTMODE);
                    layOutField.setInt(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                    window.setAttributes(lp);
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }
            // The bars are hidden and content is laid out behind them. With the sticky immersive
            // flag, a swipe shows the bars only briefly.
            act.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
    }

    public RelativeLayout.LayoutParams getLayoutParams(){
        try {
            // A detected notch with no usable height falls back to 90 px.
            if(notchScreen && notchHeight <= 0){
                notchHeight = 90;
            }
            // The result is written back to the field. Once layoutFullScreen is set, this call and
            // later ones, including getNotchHeight, see 0.
            notchHeight = SlugConfig.layoutFullScreen?0:notchHeight;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Both edges get the same margin. Example: notchHeight 80 in portrait gives topMargin
            // 80 and bottomMargin 80, with no side margins.
            if (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.leftMargin = notchHeight;
                params.rightMargin = notchHeight;
            } else {
                params.topMargin = notchHeight;
                params.bottomMargin = notchHeight;
            }
            return params;
        }catch (Exception e){
            SlugLog.e(TAG,e);
            return null;
        }
    }

    public void setLayoutToContentView(){
        try {
            // The root is passed wrap-content params with rules aligning it to WEBVIEW_ID.
            RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearParams.addRule(RelativeLayout.ALIGN_BOTTOM,WEBVIEW_ID);
            linearParams.addRule(RelativeLayout.ALIGN_RIGHT,WEBVIEW_ID);
            act.setContentView(layout,linearParams);
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
    }

    public int getBackgroundColor(){
        return backgroundColor;
    }

    public void addViewForLayoutParams(View view){
        try {
            // Margins are computed per child for the orientation at the moment it is added.
            // Already added children are not updated.
            layout.addView(view,getLayoutParams());
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
    }

    public ViewGroup getView(){
        return layout;
    }

    public int getNotchHeight(){return notchHeight;}
    public boolean isNotchScreen(){return notchScreen;}

    //判断当前手机是否是刘海屏
    private boolean getNotchScreen(Context activity){
        // Stops at the first check that reports a notch. Each check catches its own exceptions, so
        // a failing check counts as no notch.
        return (hasNotchAtXiaomi(activity) || hasNotchAtHuawei(activity) || hasNotchAtOppo(activity) || hasNotchAtVivo(activity) || hasNotchAtOnePlus(activity));
    }

    private boolean hasNotchAtXiaomi(Context context){
        int result = 0;
        try {
            // Runs only on a matching manufacturer. It reads an integer system property with
            // default 0 and treats only the value 1 as a notch.
            if(MANUFACTURER_XIAOMI.equalsIgnoreCase(Build.MANUFACTURER)){
                ClassLoader classLoader = context.getClassLoader();
                @SuppressLint("PrivateApi")
                Class systemPropertiesClass = classLoader.loadClass(SYSTEM_PROPERTIES);
                Method getMethod = systemPropertiesClass.getMethod(METHOD_GETINT,String.class,int.class);
                result = (int)getMethod.invoke(systemPropertiesClass,RO_MIUI_NOTCH,0);
            }
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return 1 == result;
    }

    private boolean hasNotchAtHuawei(Context context){
        boolean result = false;
        try {
            // Unlike the check above, this one runs on every device; where the class is absent,
            // loadClass throws and the result stays false.
            ClassLoader classLoader = context.getClassLoader();
            @SuppressLint("PrivateApi")
            Class hwNotchSizeUtilClass = classLoader.loadClass(HW_NOTCHSIZEUTIL);
            Method get = hwNotchSizeUtilClass.getMethod(METHOD_HASNOTCHINSCREEN);
            result = (boolean)get.invoke(hwNotchSizeUtilClass);
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
        return result;
    }

    private boolean hasNotchAtOppo(Context context){
        try {
            // Asks the package manager for a system feature flag, so no reflection is needed.
            return context.getPackageManager().hasSystemFeature(OPPO_HETEROMORPHISM);
        }catch (Exception e){
            SlugLog.e(TAG, e);
            return false;
        }
    }

    private boolean hasNotchAtVivo(Context context){
        boolean result = false;
        try {
            // Calls a static feature query with VIVO_NOTCH on every device. A missing class leaves
            // the result false.
            ClassLoader Cl = context.getClassLoader();
            @SuppressLint("PrivateApi")
            Class FtFeature = Cl.loadClass(VIVO_FTFEATURE);
            Method getMethod = FtFeature.getMethod(METHOD_ISFEATURESUPPORT, int.class);
            result = (boolean) getMethod.invoke(FtFeature,VIVO_NOTCH);
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
        return result;
    }

    private boolean hasNotchAtOnePlus(Context context){
        try {
            SlugLog.i(TAG,"start hasNotchAtOnePlus");
            // Matches the device model against fixed substrings. A null model throws, which is
            // logged and treated as no notch.
            String phoneModel = SlugDevice.getDeviceModel();
            return phoneModel.contains("ONEPLUS A6000") ||
                    phoneModel.contains("ONEPLUS A6010") ||
                    phoneModel.contains("GM1900");
        }catch (Exception e){
            SlugLog.e(TAG,e);
            return false;
        }
    }
    /**
     * 获取刘海屏的高度
     */
    private int getNotchHeight(Context context){
        // Starts from a 90 px default that each manufacturer branch may replace. Manufacturers
        // with no branch and no model match keep 90.
        int height = 90;
        try {
            if(MANUFACTURER_XIAOMI.equalsIgnoreCase(Build.MANUFACTURER)){
                // getIdentifier returns 0 when the system dimen does not exist, which keeps the
                // default.
                final int resourceId = context.getResources().getIdentifier("notch_height","dimen","android");
                if(resourceId > 0){
                    height = context.getResources().getDimensionPixelSize(resourceId);
                }
            }else if(MANUFACTURER_HUAWEI.equalsIgnoreCase(Build.MANUFACTURER)){
                try {
                    ClassLoader classLoader = context.getClassLoader();
                    @SuppressLint("PrivateApi")
                    Class HwNotchSizeUtilClass = classLoader.loadClass(HW_NOTCHSIZEUTIL);
                    Method getNotchSize = HwNotchSizeUtilClass.getMethod(METHOD_GETNOTCHSIZE);
                    int[] whSize = (int[]) getNotchSize.invoke(HwNotchSizeUtilClass);
                    // The second element is taken as the height. A shorter array or a non-positive
                    // value keeps 90.
                    if(whSize.length > 1 && whSize[1] > 0) {
                        height = whSize[1];
                    }
                }catch (Exception e){
                    SlugLog.e(TAG,e);
                }
            }else if(MANUFACTURER_OPPO.equalsIgnoreCase(Build.MANUFACTURER)){
                height = 80;
            }else if(MANUFACTURER_VIVO.equalsIgnoreCase(Build.MANUFACTURER)){
                // 27 dp rounded to pixels, e.g. at density 3: 27 × 3 + 0.5 = 81.5, which truncates
                // to 81.
                height = (int) (27 * (context.getResources().getDisplayMetrics().density) + 0.5f);
            }else if(hasNotchAtOnePlus(context)){
                // Uses the status bar height. If that resource is absent the height becomes 0,
                // which getLayoutParams later raises to 90 because a notch was detected.
                final int resourceId = context.getResources().getIdentifier("status_bar_height","dimen","android");
                if(resourceId > 0){
                    height = context.getResources().getDimensionPixelSize(resourceId);
                }else{
                    height = 0;
                }
            }
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
        return height;
    }
}
