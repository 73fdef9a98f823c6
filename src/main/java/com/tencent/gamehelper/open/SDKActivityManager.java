/*
 * Tracks the app's live activities as lifecycle callbacks, adding each on creation and removing it
 * on destruction, so getCurrentActivity returns the most recently created one still alive. When
 * the list is empty it falls back to UnityPlayer.currentActivity. The list is static, so every
 * registered instance shares it.
 */
package com.tencent.gamehelper.open;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SDKActivityManager implements Application.ActivityLifecycleCallbacks {


    private static final String TAG = "GameActivityManager";

    /**
     * CopyOnWriteArrayList lets callbacks and readers on other threads use the list without locks;
     * each add or remove copies it.
     */
    private static final List<Activity> mActivityStack = new CopyOnWriteArrayList<>();

    public static Activity getCurrentActivity() {
        if (mActivityStack.isEmpty()) {
            return UnityPlayer.currentActivity;
        }
        // Last created, not last resumed: bringing an older activity back to front does not change
        // the result.
        return mActivityStack.get(mActivityStack.size() - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivityStack.add(activity);
        CampLog.i(TAG, "onActivityCreated new activity is:" + activity.getClass().getName());

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivityStack.remove(activity);
        CampLog.i(TAG, "onActivityDestroyed activity is:" + activity.getClass().getName());
    }
}
