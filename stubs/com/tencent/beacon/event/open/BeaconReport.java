/*
 * Stand-in for the Beacon analytics SDK's reporter (com.tencent.beacon.event.open.BeaconReport).
 * Beacon's servers are not rebuilt: each reported event is logged under the tag "Beacon" as
 * "report <appKey> <code> <params>", followed by " <type>" when the event has one, so that it can be
 * seen. The result numbers the events of this process; an event without a code is refused
 * (errorCode 1) and not logged.
 */
package com.tencent.beacon.event.open;

import android.util.Log;

import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

public class BeaconReport {
    private static final String TAG = "Beacon";
    /** The version of this stand-in. */
    private static final String SDK_VERSION = "standin-1";
    private static final BeaconReport INSTANCE = new BeaconReport();
    private final AtomicLong nextEventId = new AtomicLong();

    public static BeaconReport getInstance() {
        return INSTANCE;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public EventResult report(BeaconEvent event) {
        EventResult result = new EventResult();
        if (event.getCode() == null || event.getCode().isEmpty()) {
            result.errorCode = 1;
            result.errMsg = "no event code";
            return result;
        }
        result.eventID = nextEventId.incrementAndGet();
        result.errMsg = "";
        Log.i(TAG, "report " + event.getAppKey() + " " + event.getCode() + " " + new TreeMap<>(event.getParams())
                + (event.getType() == null ? "" : " " + event.getType()));
        return result;
    }
}
