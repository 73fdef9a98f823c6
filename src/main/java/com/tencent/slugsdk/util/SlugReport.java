package com.tencent.slugsdk.util;

import com.tencent.slugsdk.config.SlugConfig;

/**
 * Reports an error of the browser off the caller's thread, with the device and SDK version. The
 * report server is not part of the tree: the report is written to the log under "SlugSDK-SlugReport".
 */
public class SlugReport {
    public static void reportInNewThread(final String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SlugLog.e("SlugReport", message + "; sdk " + SlugConfig.SDK_VERSION + "; Android "
                        + SlugDevice.getSystemVersion() + " " + SlugDevice.getDeviceBrand() + " " + SlugDevice.getDeviceModel());
            }
        }).start();
    }
}
