package com.tencent.tmgp.wdsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * What the native side of the Douyin and Kuaishou modules received (their result natives log under
 * "Unity"), and the app's meta-data, where the modules read their server.
 */
public final class NativeResults {
    private NativeResults() {
    }

    /** Waits for the one result whose log starts with prefix (requests answer on their own threads). */
    public static String await(String prefix) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                if (item.msg.startsWith(prefix)) {
                    ShadowLog.clear();
                    return item.msg;
                }
            }
        }
        fail("no result " + prefix);
        return null;
    }

    public static Bundle metaData() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }
}
