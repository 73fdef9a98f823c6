/*
 * Stand-in for the Beacon analytics SDK's reporter (com.tencent.beacon.event.open.BeaconReport).
 * Beacon's servers are not rebuilt: each reported event is logged under the tag "Beacon" as
 * "report <appKey> <code> <params>", so that it can be seen.
 */
package com.tencent.beacon.event.open;

import android.util.Log;

import java.util.TreeMap;

public class BeaconReport {
    private static final String TAG = "Beacon";
    /** The version of this stand-in. */
    private static final String SDK_VERSION = "standin-1";
    private static final BeaconReport INSTANCE = new BeaconReport();

    public static BeaconReport getInstance() {
        return INSTANCE;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public void report(BeaconEvent event) {
        Log.i(TAG, "report " + event.getAppKey() + " " + event.getCode() + " " + new TreeMap<>(event.getParams()));
    }
}
