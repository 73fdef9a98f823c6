package com.elriren.apollo.dolphin4tgpa.downloader;

/**
 * What the first request found out about the server: whether it can resume (answer ranges).
 * The task table stores it by its ordinal.
 */
public enum DetectResult {
    NONE,
    SUPPORT_RESUME,
    NON_SUPPORT_RESUME;

    /**
     * The result stored as this ordinal; NONE for a value out of range.
     */
    public static DetectResult intToDetectResult(int value) {
        DetectResult[] values = values();
        return value >= 0 && value < values.length ? values[value] : NONE;
    }
}
