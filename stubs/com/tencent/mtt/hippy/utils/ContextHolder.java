/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): the application context that the
 * engine keeps from its creation.
 */
package com.tencent.mtt.hippy.utils;

import android.content.Context;

public class ContextHolder {
    private static Context appContext;

    public static void initAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
