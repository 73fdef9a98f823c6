/*
 * Stand-in for the QQ camera kit's (com.tencent.qqcamerakit) log switch, the maker's SDK: the kit
 * logs through android.util.Log at the level set here.
 */
package com.tencent.qqcamerakit.common;

import android.util.Log;

public class QLog {
    private static int logLevel = Log.INFO;

    /** Kit messages below this android.util.Log level are dropped. */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void log(int level, String tag, String msg) {
        if (level >= logLevel) {
            Log.println(level, tag, msg);
        }
    }
}
