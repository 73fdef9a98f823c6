/*
 * Gives each of nine EventType constants a fixed case number from 1 to 9, indexed by the
 * constant's ordinal, so switches over it survive reordering of the enum. The contents are
 * identical to EventTypeSwitchMapA, as a separate table.
 */
package com.belmeno.mgpa.turborx.base;

import com.belmeno.mgpa.turborx.state.EventType;

/**
 * Lookup table from {@link EventType} ordinals to switch case numbers.
 */
public abstract class EventTypeSwitchMapB {
    public static final int[] EVENT_TYPE_CASES;

    static {
        // The array length follows EventType.values() at runtime. Constants that are not assigned
        // below read as 0, and 0 matches no case.
        int[] mapping = new int[EventType.values().length];
        // Constants missing at runtime are skipped.
        try {
            mapping[EventType.TX_DISCOVERY_START.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[EventType.TX_DISCOVERY_STOP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[EventType.TX_DEVICE_FOUND.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[EventType.TX_DEVICE_LOST.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            // For example, if TX_DOWNLOAD_START has ordinal 4, then EVENT_TYPE_CASES[4] holds 5.
            mapping[EventType.TX_DOWNLOAD_START.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[EventType.TX_DOWNLOAD_PAUSE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[EventType.TX_DOWNLOAD_PROGRESS.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[EventType.TX_DOWNLOAD_COMPLETED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[EventType.TX_DOWNLOAD_ERROR.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        // Assigned after the table is fully built, at the end of static initialization.
        EVENT_TYPE_CASES = mapping;
    }
}
