/*
 * A thin wrapper over android.util.Log that adds the "HS-" prefix to every tag, so a call with tag
 * "Foo" logs under "HS-Foo" at the chosen level.
 */
package com.belmeno.mgpa.bilink.connect.honor.utils;

import android.util.Log;

public class LogKit {
    private static final String PRE_TAG = "HS-";

    public static void d(String tag, String msg) {
        Log.d(PRE_TAG + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(PRE_TAG + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PRE_TAG + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PRE_TAG + tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(PRE_TAG + tag, msg);
    }

}
