/*
 * Turns Android activity lifecycle callbacks into app-level foreground and background events. It
 * keeps a running count of started minus stopped activities and a flag for the last state it
 * reported, and it calls the listener only when that state flips. The counter begins at 1 rather
 * than 0, so a background event fires only once stops bring it down to exactly 0. The instance
 * must be registered with the Application to receive these callbacks.
 */
package com.tencent.bugsubmit.sgame.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class BSSGLifecycleListener implements Application.ActivityLifecycleCallbacks {

    private final OnAppForegroundBackgroundListener mListener;

    // 计数器，用于记录活动的Activity数量
    private int activityCounter = 1;
    private boolean isInBackground = false;

    public BSSGLifecycleListener(OnAppForegroundBackgroundListener listener) {
        mListener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Activity创建时的回调
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Activity可见且跳转到前台
        activityCounter++;
        // The flag makes this fire only after a reported background; further starts while already
        // in the foreground just raise the count.
        if (isInBackground && activityCounter > 0) {
            isInBackground = false;
            if (mListener != null) {
                mListener.onAppForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Activity完全可见且处于交互状态
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Activity不可见，不在前台
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Activity完全不可见，进入后台
        activityCounter--;
        // The check for exactly zero, together with the flag, reports background once per
        // transition, even if more stop callbacks follow.
        if (!isInBackground && activityCounter == 0) {
            isInBackground = true;
            if (mListener != null) {
                mListener.onAppBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Activity状态保存到Bundle
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Activity被销毁
    }


    /**
     * 定义应用前后台切换的监听器回调接口
     */
    public interface OnAppForegroundBackgroundListener {
        /**
         * 应用进入前台时的回调
         */
        void onAppForeground();

        /**
         * 应用进入后台时的回调
         */
        void onAppBackground();
    }

}
