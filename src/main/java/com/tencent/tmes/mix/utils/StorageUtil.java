/*
 * Builds the log directory path under the app's external cache directory, using an area id that
 * defaults to the one in the global game bean.
 */
package com.tencent.tmes.mix.utils;

import android.content.Context;

import com.tencent.tmes.mix.base.Globals;

import java.io.File;

public class StorageUtil {
    private static final String sdkLogFormat = "tmeLivesdk/%s/log";

    public static String getLogPath(Context context) {
        return getLogPath(context, Globals.getGameBeanSafe().areaid);
    }

    public static String getLogPath(Context context, String areaid) {
        // Returns an empty string when there is no external cache directory; the log directory
        // itself is not created here.
        if (context.getExternalCacheDir() == null) {
            return "";
        }
        return context.getExternalCacheDir().getAbsolutePath() + File.separatorChar + String.format(sdkLogFormat, areaid);
    }
}
