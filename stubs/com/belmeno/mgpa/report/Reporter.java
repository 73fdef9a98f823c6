/*
 * Stand-in for the host SDK's telemetry reporter (com.belmeno.mgpa.report.Reporter). The host's
 * report channel is not part of this tree: each event is logged under the tag "Reporter" as
 * "name {params}", so that it can be seen.
 */
package com.belmeno.mgpa.report;

import android.util.Log;

import java.util.HashMap;

public class Reporter {

    public static void report(String name, HashMap<String, String> params) {
        Log.i("Reporter", name + " " + params);
    }
}
