package com.tencent.tmes.mix;

import com.tencent.tme.log.TMELog;
import com.tencent.tmes.mix.base.VideoMixMgr;

/**
 * Command entry of the mix video for other SDKs: a command names one of VideoMixMgr's calls and
 * carries its JSON. Returns that call's code, or -1 for an unknown command.
 */
public class TMESMixVideoMgr {

    private static final String TAG = "TMESMixVideoMgr";

    public static long sendCommand(String propertyName, String propertyValue) {
        TMELog.d(TAG, "sendCommand " + propertyName);
        VideoMixMgr mgr = VideoMixMgr.getInstance();
        if ("init".equals(propertyName)) {
            return mgr.init(propertyValue);
        } else if ("available".equals(propertyName)) {
            return mgr.available(propertyValue);
        } else if ("start".equals(propertyName)) {
            return mgr.start(propertyValue);
        } else if ("stop".equals(propertyName)) {
            return mgr.stop();
        } else if ("exit".equals(propertyName)) {
            return mgr.exit();
        }
        TMELog.e(TAG, "unknown command " + propertyName);
        return -1;
    }
}
