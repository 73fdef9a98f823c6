package com.belmeno.mgpa.toolkit.util;

import android.content.Context;

/**
 * The SDK's own shared preferences file, "mgpa".
 */
public class SharedPrefUtil {
    private static final String NAME = "mgpa";

    public static String get(String key, String defValue) {
        Context context = AppUtil.getAppContext();
        if (context == null) {
            return defValue;
        }
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
