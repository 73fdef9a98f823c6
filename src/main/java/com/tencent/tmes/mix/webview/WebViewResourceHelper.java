package com.tencent.tmes.mix.webview;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Build;

import com.tencent.tme.log.TMELog;

import java.lang.reflect.Method;

/**
 * On Android 5.0 and 5.1 the web view's own resources (its pickers and dialogs) are missing from
 * an app's resources; they are added from the web view package. Later versions need nothing.
 */
public class WebViewResourceHelper {

    private static final String TAG = "WebViewResourceHelper";

    private static boolean sAdded = false;

    public static synchronized void addChromeResourceIfNeeded(Context context) throws Exception {
        if (sAdded || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        Class<?> webViewFactory = Class.forName("android.webkit.WebViewFactory");
        Method getLoadedPackageInfo = webViewFactory.getMethod("getLoadedPackageInfo");
        PackageInfo webViewPackage = (PackageInfo) getLoadedPackageInfo.invoke(null);
        if (webViewPackage == null) {
            return;
        }
        String path = webViewPackage.applicationInfo.sourceDir;
        AssetManager assets = context.getResources().getAssets();
        Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
        addAssetPath.invoke(assets, path);
        sAdded = true;
        TMELog.d(TAG, "added " + path);
    }
}
