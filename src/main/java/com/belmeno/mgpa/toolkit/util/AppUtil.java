package com.belmeno.mgpa.toolkit.util;

import android.content.Context;

/**
 * The host application as the SDK sees it. The context is the running application, taken from
 * the process's ActivityThread.
 */
public class AppUtil {

    /**
     * null before the application is created.
     */
    public static Context getAppContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app == null ? null : ((Context) app).getApplicationContext();
        } catch (Throwable e) {
            LogUtil.debug("AppUtil: no application: " + e);
            return null;
        }
    }

    /**
     * The package name of the game, "" when there is no context.
     */
    public static String getGamePackageName() {
        Context context = getAppContext();
        return context == null ? "" : context.getPackageName();
    }
}
