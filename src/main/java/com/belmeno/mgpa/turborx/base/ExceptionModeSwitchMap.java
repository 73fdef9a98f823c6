/*
 * Gives the four ExceptionMode constants fixed case numbers from 1 to 4, indexed by ordinal, so
 * switch branches stay tied to the right mode after a reordering.
 */
package com.belmeno.mgpa.turborx.base;

import com.belmeno.mgpa.turborx.thread.ExceptionMode;

/**
 * Lookup table from {@link ExceptionMode} ordinals to switch case numbers.
 */
public abstract class ExceptionModeSwitchMap {
    public static final int[] EXCEPTION_MODE_CASES;

    static {
        // Unlisted constants keep 0, which hits no case.
        int[] mapping = new int[ExceptionMode.values().length];
        // Constants missing at runtime are skipped.
        try {
            mapping[ExceptionMode.LOG_ONLY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ExceptionMode.THROW.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ExceptionMode.REPORT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            // SILENT, the default stored in DiscoverConfig, maps to case 4.
            mapping[ExceptionMode.SILENT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        EXCEPTION_MODE_CASES = mapping;
    }
}
