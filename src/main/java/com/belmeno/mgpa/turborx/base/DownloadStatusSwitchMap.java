/*
 * Gives each DownloadStatus constant a fixed case number from 1 to 10, indexed by the constant's
 * ordinal. A switch can then be written over these int cases, and its branches keep matching the
 * right constants even if the enum's declaration order changes.
 */
package com.belmeno.mgpa.turborx.base;

import com.elriren.apollo.dolphin4tgpa.downloader.DownloadStatus;

/**
 * Lookup table from {@link DownloadStatus} ordinals to switch case numbers.
 */
public abstract class DownloadStatusSwitchMap {
    public static final int[] DOWNLOAD_STATUS_CASES;

    static {
        // The array is sized from the enum as loaded at runtime, so every ordinal is a valid
        // index. A constant that is not listed below keeps the default 0, which matches no case.
        int[] mapping = new int[DownloadStatus.values().length];
        // Constants missing at runtime are skipped.
        try {
            // For example, if NONE has ordinal 0, then DOWNLOAD_STATUS_CASES[0] becomes 1.
            mapping[DownloadStatus.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DownloadStatus.CREATE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DownloadStatus.WAITING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DownloadStatus.DELETE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DownloadStatus.RESTART.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DownloadStatus.START.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DownloadStatus.PROGRESS.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DownloadStatus.PAUSE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DownloadStatus.COMPLETE.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DownloadStatus.FAILED.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        // The field is set only after every slot has been filled, so the table is complete once
        // class initialization finishes.
        DOWNLOAD_STATUS_CASES = mapping;
    }
}
