package com.tencent.estv.livesdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tencent.estv.livesdk.utils.L;

/**
 * Watches the game's activities while the box is open: once a game activity is back in front,
 * the player has left the box, and isEnterToBox is cleared. Registers with the application once.
 */
public class ForegroundCheck implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "livesdk_ForegroundCheck";

    /** Set when the game opens the box. */
    public static volatile boolean isEnterToBox;

    private static Application sRegistered;

    public void init(Application application) {
        synchronized (ForegroundCheck.class) {
            if (sRegistered == application) {
                return;
            }
            sRegistered = application;
        }
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isEnterToBox) {
            L.d(TAG, "game back in front: " + activity.getClass().getSimpleName());
            isEnterToBox = false;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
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
    }
}
