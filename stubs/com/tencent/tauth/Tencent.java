/*
 * Stand-in for the maker's QQ open SDK (com.tencent.tauth.Tencent). QQ itself is not rebuilt: a
 * share hands the request to the QQ app (package com.tencent.mobileqq) as an intent with the share
 * bundle; without QQ installed, or before the user agreed to the privacy terms
 * (setIsPermissionGranted), the listener hears an error.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_SHARE = "com.tencent.tauth.action.SHARE";
    private static boolean permissionGranted;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public static Tencent createInstance(String appId, Context context) {
        return appId == null || appId.isEmpty() ? null : new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, "qq", listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, "qzone", listener);
    }

    private void share(Activity activity, Bundle params, String target, IUiListener listener) {
        if (!permissionGranted) {
            listener.onError(new UiError(-1, "privacy terms not agreed", null));
            return;
        }
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
            return;
        }
        Intent intent = new Intent(ACTION_SHARE).setPackage(QQ_PACKAGE).putExtras(params)
                .putExtra("appid", appId).putExtra("target", target);
        activity.startActivity(intent);
        listener.onComplete(null);
    }
}
