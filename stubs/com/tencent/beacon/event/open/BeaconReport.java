/*
 * Stand-in for the Beacon analytics SDK's reporter (com.tencent.beacon.event.open.BeaconReport).
 * Beacon's servers are not rebuilt: each reported event is logged under the tag "Beacon" as
 * "report <appKey> <code> <params>", followed by " <type>" when the event has one, so that it can be
 * seen. The result numbers the events of this process; an event without a code is refused
 * (errorCode 1) and not logged. Its start is logged the same way. The Qimei device id is the one
 * set, else one made from the device's build fingerprint. A start without an app key fails.
 */
package com.tencent.beacon.event.open;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.tencent.qimei.sdk.Qimei;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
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

    private String appVersion;
    private Qimei qimei;

    public EventResult report(BeaconEvent event) {
        if (event.getCode() == null || event.getCode().isEmpty()) {
            return new EventResult(0, 1, "no event code");
        }
        Log.i(TAG, "report " + event.getAppKey() + " " + event.getCode() + " " + new TreeMap<>(event.getParams())
                + (event.getType() == null ? "" : " " + event.getType()));
        return new EventResult(nextEventId.incrementAndGet(), 0, "");
    }

    public void start(Context context, String appKey, BeaconConfig config) throws BeaconInitException {
        if (appKey == null || appKey.isEmpty()) {
            throw new BeaconInitException("no app key");
        }
        Qimei id = getQimei(appKey);
        Log.i(TAG, "start " + appKey + " androidID=" + config.getAndroidID() + " model=" + config.getModel()
                + " appVersion=" + appVersion + " qimei=" + id.getQimei16() + "_" + id.getQimei36());
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setLogAble(boolean logAble) {
    }

    public void setQimei(String qimei16, String qimei36) {
        qimei = new Qimei(qimei16, qimei36);
    }

    public Qimei getQimei(String appKey) {
        if (qimei != null) {
            return qimei;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(Build.FINGERPRINT).getBytes(StandardCharsets.UTF_8));
            String hex = String.format("%064x", new BigInteger(1, digest));
            return new Qimei(hex.substring(0, 16), hex.substring(16, 24) + "-" + hex.substring(24, 28) + "-"
                    + hex.substring(28, 32) + "-" + hex.substring(32, 36) + "-" + hex.substring(36, 48));
        } catch (Exception e) {
            return null;
        }
    }
}
