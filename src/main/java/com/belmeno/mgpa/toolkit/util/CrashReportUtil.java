package com.belmeno.mgpa.toolkit.util;

import android.util.Log;

import com.uqm.crashsight.crashreport.CrashReport;

import java.util.HashMap;

/**
 * Hands the SDK's own caught exceptions to the crash reporter (CrashSight).
 */
public class CrashReportUtil {
    /** CrashSight's category of a handled Java exception. */
    private static final int CATEGORY_JAVA = 4;

    public static void postInnerException(Throwable e) {
        if (e == null) {
            return;
        }
        try {
            CrashReport.postException(CATEGORY_JAVA, e.getClass().getName(), String.valueOf(e.getMessage()),
                    Log.getStackTraceString(e), new HashMap<String, String>());
        } catch (Throwable t) {
            LogUtil.debug("CrashReportUtil: " + t);
        }
    }
}
