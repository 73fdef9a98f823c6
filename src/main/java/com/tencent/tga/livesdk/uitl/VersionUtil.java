package com.tencent.tga.livesdk.uitl;

import android.os.Build;

public class VersionUtil {

    /** The device's model name. */
    public static String getModel() {
        return Build.MODEL;
    }
}
