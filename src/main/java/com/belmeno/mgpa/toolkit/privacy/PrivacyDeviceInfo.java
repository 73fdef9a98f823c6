package com.belmeno.mgpa.toolkit.privacy;

import android.os.Build;

/**
 * Device facts that the privacy rules allow the SDK to read.
 */
public class PrivacyDeviceInfo {

    public static String getModel() {
        return Build.MODEL;
    }
}
