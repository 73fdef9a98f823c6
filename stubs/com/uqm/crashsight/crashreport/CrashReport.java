/*
 * Stand-in for the CrashSight SDK's CrashReport (com.uqm.crashsight.crashreport.CrashReport), the
 * crash reporting service. The service is not part of this tree: each reported exception is logged
 * under the tag "CrashSight".
 */
package com.uqm.crashsight.crashreport;

import android.util.Log;

import java.util.Map;

public class CrashReport {

    public static void postException(int category, String name, String message, String stack,
                                     Map<String, String> extras) {
        Log.e("CrashSight", "postException(" + category + ") " + name + ": " + message + " " + extras
                + "\n" + stack);
    }
}
