/*
 * Process-wide mutable discovery settings, read and written as static fields, with their defaults
 * set when the class loads.
 */
package com.belmeno.mgpa.turborx.base;

import com.belmeno.mgpa.turborx.thread.ExceptionMode;

import java.util.List;

import org.json.JSONObject;

/**
 * Global discovery-related settings with their default values.
 */
public abstract class DiscoverConfig {
    public static boolean enabled = true;
    public static boolean autoRestart = true;
    /**
     * Stores the enum's integer value, not the ExceptionMode constant itself.
     */
    public static int exceptionMode = ExceptionMode.SILENT.getValue();
    public static int port = 52025;
    /**
     * Refers to the same list object as DiscoverDefaults.retryIntervals, so a change made through
     * either name is seen by both.
     */
    public static final List<Integer> retryIntervals = DiscoverDefaults.retryIntervals;
    public static long startTimeoutMs = 5000L;
    public static long connectTimeoutMs = 10000L;
    public static long heartbeatIntervalMs = 5000L;
    public static long stopTimeoutMs = 30000L;
    public static String multicastGroup = "224.0.0.167";
    public static JSONObject extra;
}
