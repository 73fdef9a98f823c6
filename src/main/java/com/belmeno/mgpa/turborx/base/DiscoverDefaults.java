package com.belmeno.mgpa.turborx.base;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Default configuration values for discovery retry intervals.
 */
public abstract class DiscoverDefaults {

    /**
     * Mutable list of retry intervals in milliseconds.
     */
    public static final List<Integer> retryIntervals;

    static {
        // Initialize retry intervals
        retryIntervals = CollectionsKt.mutableListOf(10, 50, 1000, 3000);
    }
}
