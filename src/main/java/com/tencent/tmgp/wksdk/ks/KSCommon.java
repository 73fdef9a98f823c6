/*
 * Holds process-wide state for the Kwai auth flows: a one-time SDK initialization flag, and the
 * current user info that KSAuth checks before each operation.
 */
package com.tencent.tmgp.wksdk.ks;

import android.app.Activity;

import com.kwai.auth.KwaiAuthAPI;
import com.tencent.tmgp.wksdk.core.WKPlatform;
import com.tencent.tmgp.wksdk.core.bean.UserInfo;
import com.tencent.tmgp.wksdk.core.tools.WKLog;

public class KSCommon {

    private static boolean isInit = false;
    /**
     * Starts as an empty UserInfo rather than null, so the getter returns an object before any
     * caller sets one.
     */
    private static volatile UserInfo mCurrentUserInfo = new UserInfo();

    public static boolean ensureInit() {
        if (isInit) {
            WKLog.d("KuaiShou SDK already initialized.");
            return true;
        }
        WKLog.d("KuaiShou SDK start init.");
        Activity activity = WKPlatform.getActivityCur();
        // Returns false without setting the flag, so a later call retries once an Activity exists.
        if (activity == null) {
            WKLog.d("Initialized failed, do you forget invoke WKPlatform.setActivity?");
            return false;
        }
        KwaiAuthAPI.init(activity.getApplication());
        isInit = true;
        return true;
    }

    public static void setCurrentUserInfo(UserInfo userInfo) {
        WKLog.d("setCurrentUserInfo: " + userInfo.toJsonObject().toString());
        mCurrentUserInfo = userInfo;
    }

    public static UserInfo getCurrentUserInfo() {
        return mCurrentUserInfo;
    }
}
