/*
 * Stand-in for the CrashSight SDK's CrashReport (com.uqm.crashsight.crashreport.CrashReport), the
 * crash reporting service. The service is not part of this tree: each reported exception is logged
 * under the tag "CrashSight", and so are the set-up calls (setServerUrl, initCrashReport).
 */
package com.uqm.crashsight.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class CrashReport {

    public static void setServerUrl(String url) {
        Log.i("CrashSight", "setServerUrl " + url);
    }

    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.i("CrashSight", "initCrashReport " + appId + " debug=" + debug);
    }

    public static void postException(int category, String name, String message, String stack,
                                     Map<String, String> extras) {
        Log.e("CrashSight", "postException(" + category + ") " + name + ": " + message + " " + extras
                + "\n" + stack);
    }
}
