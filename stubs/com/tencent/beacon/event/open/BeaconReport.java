/*
 * Stand-in for the Beacon analytics SDK's reporter (com.tencent.beacon.event.open.BeaconReport).
 * Beacon's servers are not rebuilt: each reported event is logged under the tag "Beacon" as
 * "report <appKey> <code> <params>", so that it can be seen. An event without its own app key
 * goes under the key that start was given.
 */
package com.tencent.beacon.event.open;

import android.content.Context;
import android.util.Log;

import java.util.TreeMap;

public class BeaconReport {
    private static final String TAG = "Beacon";
    /** The version of this stand-in. */
    private static final String SDK_VERSION = "standin-1";
    private static final BeaconReport INSTANCE = new BeaconReport();
    private String appKey;
    private boolean logAble;
    private long lastEventId;

    public static BeaconReport getInstance() {
        return INSTANCE;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public void setLogAble(boolean logAble) {
        this.logAble = logAble;
    }

    public void start(Context context, String appKey, BeaconConfig config) throws BeaconInitException {
        if (context == null || appKey == null || appKey.isEmpty()) {
            throw new BeaconInitException("no context or app key");
        }
        this.appKey = appKey;
        Log.i(TAG, "start " + appKey + " model " + config.getModel() + (logAble ? " (debug log)" : ""));
    }

    public synchronized EventResult report(BeaconEvent event) {
        String key = event.getAppKey() != null ? event.getAppKey() : appKey;
        Log.i(TAG, "report " + key + " " + event.getCode() + " " + new TreeMap<>(event.getParams()));
        return new EventResult(++lastEventId, 0, "");
    }
}
